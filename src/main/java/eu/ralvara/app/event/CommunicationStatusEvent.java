/*
 * Event that holds one CommunicationState; it has no field saying which source produced it, so
 * receivers handle both sources the same way.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.CommunicationState;

/**
 * The communication state with the box (message code 12, or a Response).
 */
public class CommunicationStatusEvent {

    private final CommunicationState mCommunicationState;

    public CommunicationStatusEvent(CommunicationState communicationState) {
        mCommunicationState = communicationState;
    }

    public CommunicationState getCommunicationState() {
        return mCommunicationState;
    }
}
