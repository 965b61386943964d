/*
 * Holds one Trailer object, fixed at construction and returned unchanged; null passes through
 * unchecked.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Trailer;

/**
 * The trailer of a Response.
 */
public class TrailerEvent {

    private final Trailer mTrailer;

    public TrailerEvent(Trailer trailer) {
        mTrailer = trailer;
    }

    public Trailer getTrailer() {
        return mTrailer;
    }
}
