/*
 * Writes each screen event as one info log line, prefixed by the activity's simple class name, or
 * "-" without an activity.
 */
package eu.ralvara.app.helper;

import android.app.Activity;
import android.util.Log;

/**
 * Usage events of the screens ("help/faq", "docs/<doctype>/doc"). The app keeps them in its log.
 */
public class TelemetryUiHelper {
    private static final String TAG = "TelemetryUi";

    public static void sendEvent(Activity activity, String path) {
        Log.i(TAG, (activity != null ? activity.getClass().getSimpleName() : "-") + ": " + path);
    }
}
