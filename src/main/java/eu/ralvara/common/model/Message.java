/*
 * Holds one chat message read-only: text, partner id, time, direction flag and attachments, with
 * no method that changes them.
 */
package eu.ralvara.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A chat message between the driver and a partner (dispatcher), with its attachments.
 */
public class Message implements Serializable {

    /**
     * Longest name an attachment may carry.
     */
    public static final int MAX_LEN_ATTACHMENT_NAME = 50;

    private String uniqueId;
    private String partnerId;
    private String text;
    private Date timestamp;
    private boolean incoming;
    private ArrayList<Attachment> attachments;

    public String getUniqueId() {
        return uniqueId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getText() {
        return text;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isIncoming() {
        return incoming;
    }

    /**
     * Returns the stored ArrayList itself, so a caller that edits it changes this message; null
     * when no attachments were set.
     */
    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }
}
