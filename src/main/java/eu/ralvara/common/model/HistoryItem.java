/*
 * Immutable entry in a history list, pairing a timestamp and an integer type code with content
 * text, a highlight flag, a reference id and a state string. DateComparator orders entries newest
 * first, and getEllipsizedContent shortens the content for display.
 */
package eu.ralvara.common.model;

import java.util.Comparator;
import java.util.Date;

/**
 * Class used to handle the history
 */
public class HistoryItem {

    // types
    public static final int UNKNOWN = 0;
    public static final int MESSAGE = 1;
    public static final int JOB = 2;
    public static final int TOUR = 3;
    public static final int ALARM_UNKNOWN = 4;
    public static final int ALARM_COOLUNIT = 5;
    public static final int ALARM_TEMPERATURE_APP = 6;
    public static final int SYSNOTE_UNKNOWN = 7;
    public static final int SYSNOTE_ORDERS = 8;
    public static final int ALARM_IGURT = 9;
    public static final int ALARM_TCC_TEXT = 10;
    public static final int SYSNOTE_DLC = 11;
    public static final int SYSNOTE_TEMPALARM = 12;

    private Date mDateTime;
    private int mType;
    private String mContent;
    private boolean mHighlight;
    private String mRefId;
    private String mState;

    public HistoryItem(Date datetime, int type, String content, boolean highlight, String refId, String state) {
        mDateTime = datetime;
        mType = type;
        mContent = content;
        mHighlight = highlight;
        mRefId = refId;
        mState = state;
    }

    public Date getDateTime() { return mDateTime; }
    public int getType() { return mType; }
    public String getContent() { return mContent; }
    public String getRefId() { return mRefId; }
    public String getState() { return mState; }

    /**
     * Keeps len - 1 characters and appends one ellipsis character, so the result is exactly len
     * long: content "abcdef" with len 4 gives "abc…". Content must be non-null, and len must be at
     * least 1 when the content is longer.
     */
    public String getEllipsizedContent(int len) {
        String result;
        if ( mContent.length() > len ) {
            result = mContent.substring(0, len-1) + "\u2026";
        } else {
            result = mContent;
        }
        return result;
    }


    public boolean isHighlight() { return mHighlight; }

    /**
     * Used to sort the history items descending
     */
    public static class DateComparator implements Comparator<HistoryItem> {

        @Override
        public int compare(HistoryItem item1, HistoryItem item2) {
            // The arguments are swapped against natural date order, so later dates sort first;
            // both dates must be non-null.
            return item2.getDateTime().compareTo(item1.getDateTime());
        }
    }

}
