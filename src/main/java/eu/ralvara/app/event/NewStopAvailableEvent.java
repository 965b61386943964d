/*
 * Event that holds the id of the new stop as a string, set once and never changed.
 */
package eu.ralvara.app.event;

/**
 * A new stop has arrived (status notification), with its value.
 */
public class NewStopAvailableEvent {

    private final String mStopId;

    public NewStopAvailableEvent(String stopId) {
        mStopId = stopId;
    }

    public String getStopId() {
        return mStopId;
    }
}
