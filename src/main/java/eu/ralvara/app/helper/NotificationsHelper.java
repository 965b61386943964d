/*
 * Formats notification timestamps for the list.
 */
package eu.ralvara.app.helper;

import android.content.Context;

import java.util.Date;

/**
 * Texts for the system notification list.
 */
public class NotificationsHelper {

    /**
     * The date and time in the device's own formats, or "" without a date.
     */
    public static String dateToString(Date date, Context context) {
        if (date == null) {
            return "";
        }
        // Date and time follow the device's locale and its 12/24-hour setting, joined by a single
        // space.
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }
}
