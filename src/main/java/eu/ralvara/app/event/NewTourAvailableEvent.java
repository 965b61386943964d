/*
 * Event that holds the id of a new or changed tour; the same event covers both cases.
 */
package eu.ralvara.app.event;

/**
 * A tour is new or has changed (status notification), with its value.
 */
public class NewTourAvailableEvent {

    private final String mTourId;

    public NewTourAvailableEvent(String tourId) {
        mTourId = tourId;
    }

    public String getTourId() {
        return mTourId;
    }
}
