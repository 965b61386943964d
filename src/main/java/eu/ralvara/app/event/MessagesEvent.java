/*
 * Event that holds a raw ArrayList whose element type is unchecked, so receivers must cast each
 * element.
 */
package eu.ralvara.app.event;

import java.util.ArrayList;

/**
 * The list of a Response (any list value is sent as messages).
 */
public class MessagesEvent {

    private final ArrayList mMessages;

    public MessagesEvent(ArrayList messages) {
        mMessages = messages;
    }

    public ArrayList getMessages() {
        return mMessages;
    }
}
