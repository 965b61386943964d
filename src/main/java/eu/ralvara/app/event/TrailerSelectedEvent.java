/*
 * Carries the trailer as a plain name string rather than a Trailer object, fixed at construction.
 */
package eu.ralvara.app.event;

/**
 * A trailer has been selected, by its name.
 */
public class TrailerSelectedEvent {

    private final String mTrailer;

    public TrailerSelectedEvent(String trailer) {
        mTrailer = trailer;
    }

    public String getTrailer() {
        return mTrailer;
    }
}
