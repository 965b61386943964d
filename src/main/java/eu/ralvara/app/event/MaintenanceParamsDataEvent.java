/*
 * Event that holds one GWProParams object, stored as given with no null check.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.GWProParams;

/**
 * The GW Pro parameters of a Response.
 */
public class MaintenanceParamsDataEvent {

    private final GWProParams mParams;

    public MaintenanceParamsDataEvent(GWProParams params) {
        mParams = params;
    }

    public GWProParams getParams() {
        return mParams;
    }
}
