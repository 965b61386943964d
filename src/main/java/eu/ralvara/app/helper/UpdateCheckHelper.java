/*
 * Decides from the stored time of the last update check whether a new check is due; the single
 * static method reads the default preferences on every call and keeps no state.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zendazo.updater.common.BundleKey;

/**
 * Tells whether the driver should look for updates: the updater stores the time of its last
 * update check under "timestamp_last_update" in the default preferences.
 */
public class UpdateCheckHelper {
    private static final long CHECK_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * True when no update check was made yet, or the last one is more than a week ago.
     */
    public static boolean isCheckForUpdateNeeded(Context context) {
        long lastCheck = PreferenceManager.getDefaultSharedPreferences(context).getLong(BundleKey.TIMESTAMP_LAST_UPDATE, 0);
        // A missing key reads as 0, so the difference is the full current epoch time and a check
        // is always reported as needed.
        return System.currentTimeMillis() - lastCheck > CHECK_INTERVAL_MS;
    }
}
