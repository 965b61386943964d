/*
 * Event that holds one Brakes object, set once in the constructor and never replaced.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Brakes;

/**
 * The brake data of a Response.
 */
public class BrakesEvent {

    private final Brakes mBrakes;

    public BrakesEvent(Brakes brakes) {
        mBrakes = brakes;
    }

    public Brakes getBrakes() {
        return mBrakes;
    }
}
