/*
 * Sorts the next licence check date into one of three icon levels and writes the matching text
 * into the caller's StringBuilder.
 */
package eu.ralvara.app.helper;

import android.content.Context;

import eu.ralvara.app.R;

import java.util.Date;

/**
 * Text and icon of the driver's next driving licence check, for the dashboard card and the
 * licence check screen.
 */
public class DrivingLicenceCheckHelper {

    /**
     * A check due within this many days shows the warning icon.
     */
    private static final long WARNING_DAYS = 14;

    /**
     * Appends the state text to text and returns the icon: no check on record or the date passed
     * (alarm), due within WARNING_DAYS (warning), later (ok).
     */
    public static int getDLCButtonIconAndText(Date dateNextCheck, Context context, StringBuilder text) {
        if (dateNextCheck == null) {
            // The text is appended, so anything already in the caller's builder is kept.
            text.append(context.getString(com.solmetor.lib_string_res.R.string.dlc_no_check));
            return R.drawable.ic_driving_licence_check_alarm;
        }

        // Only the date is formatted, while the comparison below uses the exact time: a check due
        // later today counts as due and one earlier today as overdue, although both show today's
        // date.
        String date = android.text.format.DateFormat.getDateFormat(context).format(dateNextCheck);
        long timeLeft = dateNextCheck.getTime() - System.currentTimeMillis();
        // Exactly zero ms left is not overdue yet. The warning bound is 14 × 24 × 60 × 60 × 1000 =
        // 1 209 600 000 ms, computed in long because WARNING_DAYS is long; 10 days left gives the
        // warning icon, 15 days the ok icon.
        if (timeLeft < 0) {
            text.append(context.getString(com.solmetor.lib_string_res.R.string.dlc_check_overdue, date));
            return R.drawable.ic_driving_licence_check_alarm;
        } else if (timeLeft < WARNING_DAYS * 24 * 60 * 60 * 1000) {
            text.append(context.getString(com.solmetor.lib_string_res.R.string.dlc_check_due, date));
            return R.drawable.ic_driving_licence_check_warning;
        } else {
            text.append(context.getString(com.solmetor.lib_string_res.R.string.dlc_next_check, date));
            return R.drawable.ic_driving_licence_check_ok;
        }
    }
}
