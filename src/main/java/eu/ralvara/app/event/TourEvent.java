/*
 * Holds one Tour reference, fixed at construction and returned unchanged; null is not rejected.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Tour;

/**
 * The tour of a Response.
 */
public class TourEvent {

    private final Tour mTour;

    public TourEvent(Tour tour) {
        mTour = tour;
    }

    public Tour getTour() {
        return mTour;
    }
}
