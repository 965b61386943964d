/*
 * Event that holds a single IGurt, whereas IGurtsEvent carries a whole IGurts object.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.IGurt;

/**
 * One iGurt of a Response.
 */
public class IGurtUpdateEvent {

    private final IGurt mIGurt;

    public IGurtUpdateEvent(IGurt iGurt) {
        mIGurt = iGurt;
    }

    public IGurt getIGurt() {
        return mIGurt;
    }
}
