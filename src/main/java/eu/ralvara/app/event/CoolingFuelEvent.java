/*
 * Event that holds one CoolingFuel object; the final field is set once, and the getter returns
 * that same reference.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.CoolingFuel;

/**
 * The cooling unit fuel data of a Response.
 */
public class CoolingFuelEvent {

    private final CoolingFuel mCoolingFuel;

    public CoolingFuelEvent(CoolingFuel coolingFuel) {
        mCoolingFuel = coolingFuel;
    }

    public CoolingFuel getCoolingFuel() {
        return mCoolingFuel;
    }
}
