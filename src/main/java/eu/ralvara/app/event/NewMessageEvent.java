/*
 * Event that holds the id of the new message as a string, set once in the constructor.
 */
package eu.ralvara.app.event;

/**
 * A new message has arrived (status notification), with its value.
 */
public class NewMessageEvent {

    private final String mMessageId;

    public NewMessageEvent(String messageId) {
        mMessageId = messageId;
    }

    public String getMessageId() {
        return mMessageId;
    }
}
