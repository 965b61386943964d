/*
 * Event that holds one Chamber object; the getter returns the same reference the constructor
 * received.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Chamber;

/**
 * The chamber data of a Response.
 */
public class ChamberEvent {

    private final Chamber mChamber;

    public ChamberEvent(Chamber chamber) {
        mChamber = chamber;
    }

    public Chamber getChamber() {
        return mChamber;
    }
}
