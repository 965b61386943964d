/*
 * Holds one TPMS reference, set at construction, never reassigned and returned as is by the
 * getter.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.TPMS;

/**
 * The tyre pressure data of a Response.
 */
public class TPMSEvent {

    private final TPMS mTpms;

    public TPMSEvent(TPMS tpms) {
        mTpms = tpms;
    }

    public TPMS getTpms() {
        return mTpms;
    }
}
