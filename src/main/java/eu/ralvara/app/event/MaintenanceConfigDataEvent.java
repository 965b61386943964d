/*
 * Event that holds one GWProConfig; the getter returns the reference the constructor received,
 * without copying it.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.GWProConfig;

/**
 * The GW Pro configuration of a Response.
 */
public class MaintenanceConfigDataEvent {

    private final GWProConfig mConfig;

    public MaintenanceConfigDataEvent(GWProConfig config) {
        mConfig = config;
    }

    public GWProConfig getConfig() {
        return mConfig;
    }
}
