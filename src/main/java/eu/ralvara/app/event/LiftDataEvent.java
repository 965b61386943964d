/*
 * Event that holds one LiftData object, stored as given and returned unchanged.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.LiftData;

/**
 * The tail lift data of a Response.
 */
public class LiftDataEvent {

    private final LiftData mLiftData;

    public LiftDataEvent(LiftData liftData) {
        mLiftData = liftData;
    }

    public LiftData getLiftData() {
        return mLiftData;
    }
}
