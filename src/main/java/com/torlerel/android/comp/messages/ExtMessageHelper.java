/*
 * Keeps the draft message's attachments in one static list shared across the process, plus a
 * running number. Screens add, rename and remove entries through refId lookups. resetAttachments
 * clears both the list and the counter, so call it before a new message is started.
 */
package com.torlerel.android.comp.messages;

import eu.ralvara.common.model.Attachment;

import java.util.ArrayList;

/**
 * Holds the attachments of the message being written, shared by the screens that show them.
 * Attachments are found by their refId.
 */
public class ExtMessageHelper {

    private static final ArrayList<Attachment> sAttachments = new ArrayList<>();
    private static int sAttmNumber = 0;

    public static ArrayList<Attachment> getActiveAttachments() {
        // Returns the live list, not a copy, so changes made through it change the shared state.
        return sAttachments;
    }

    public static int getNumAttachments() {
        return sAttachments.size();
    }

    /**
     * Counts up from 1 for each call until the attachments are reset.
     */
    public static int getNextAttmNumber() {
        return ++sAttmNumber;
    }

    /**
     * Appends the attachment and returns its position.
     */
    public static int addAttachment(Attachment attachment) {
        sAttachments.add(attachment);
        // Positions move down when an earlier attachment is removed, so keep the refId rather than
        // this position.
        return sAttachments.size() - 1;
    }

    public static void removeAttachment(String refId) {
        int pos = indexOf(refId);
        if (pos >= 0) {
            sAttachments.remove(pos);
        }
    }

    /**
     * Renames the attachment and returns its position, or -1 when there is none with that refId.
     */
    public static int editAttachmentName(String refId, String name) {
        int pos = indexOf(refId);
        if (pos >= 0) {
            sAttachments.get(pos).setName(name);
        }
        return pos;
    }

    public static void resetAttachments() {
        sAttachments.clear();
        sAttmNumber = 0;
    }

    private static int indexOf(String refId) {
        for (int i = 0; i < sAttachments.size(); i++) {
            // Linear search using equals on getRefId; with duplicate refIds the first match wins.
            if (sAttachments.get(i).getRefId().equals(refId)) {
                return i;
            }
        }
        return -1;
    }
}
