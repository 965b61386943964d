/*
 * Event that holds one Partner, the chat partner, stored as given with no null check.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.Partner;

/**
 * The chat partner of a Response.
 */
public class ChatPartnerEvent {

    private final Partner mPartner;

    public ChatPartnerEvent(Partner partner) {
        mPartner = partner;
    }

    public Partner getPartner() {
        return mPartner;
    }
}
