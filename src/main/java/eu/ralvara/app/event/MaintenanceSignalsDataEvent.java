/*
 * Event that holds one GWProSignals object; getSignals returns that same reference unchanged.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.GWProSignals;

/**
 * The GW Pro signals of a Response.
 */
public class MaintenanceSignalsDataEvent {

    private final GWProSignals mSignals;

    public MaintenanceSignalsDataEvent(GWProSignals signals) {
        mSignals = signals;
    }

    public GWProSignals getSignals() {
        return mSignals;
    }
}
