/*
 * Holds one TourStop reference in a final field that the constructor sets and the getter returns
 * as is.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.TourStop;

/**
 * The tour stop of a Response.
 */
public class TourStopEvent {

    private final TourStop mTourStop;

    public TourStopEvent(TourStop tourStop) {
        mTourStop = tourStop;
    }

    public TourStop getTourStop() {
        return mTourStop;
    }
}
