/*
 * Event that holds one ElevatingRoof object; the final field is assigned once and never changed
 * after construction.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.ElevatingRoof;

/**
 * The elevating roof data of a Response.
 */
public class ElevatingRoofEvent {

    private final ElevatingRoof mElevatingRoof;

    public ElevatingRoofEvent(ElevatingRoof elevatingRoof) {
        mElevatingRoof = elevatingRoof;
    }

    public ElevatingRoof getElevatingRoof() {
        return mElevatingRoof;
    }
}
