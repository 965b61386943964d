/*
 * Event that holds one IGurts object; IGurtUpdateEvent is the counterpart for a single IGurt.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.IGurts;

/**
 * The iGurts of a Response.
 */
public class IGurtsEvent {

    private final IGurts mIGurts;

    public IGurtsEvent(IGurts iGurts) {
        mIGurts = iGurts;
    }

    public IGurts getIGurts() {
        return mIGurts;
    }
}
