/*
 * Event that holds one Ecoresponse object; the getter returns the very reference the constructor
 * was given.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Ecoresponse;

/**
 * The eco response of a Response.
 */
public class EcoresponseEvent {

    private final Ecoresponse mEcoresponse;

    public EcoresponseEvent(Ecoresponse ecoresponse) {
        mEcoresponse = ecoresponse;
    }

    public Ecoresponse getEcoresponse() {
        return mEcoresponse;
    }
}
