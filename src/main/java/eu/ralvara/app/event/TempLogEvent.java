/*
 * Holds one TempLog reference, fixed at construction and returned as is; null passes through
 * unchecked.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.templog.TempLog;

/**
 * The temperature log of a Response.
 */
public class TempLogEvent {

    private final TempLog mTempLog;

    public TempLogEvent(TempLog tempLog) {
        mTempLog = tempLog;
    }

    public TempLog getTempLog() {
        return mTempLog;
    }
}
