/*
 * Launches system settings screens through implicit intents from the given activity; each call
 * returns at once and waits for no result.
 */
package eu.ralvara.common.android;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the device's own settings screens.
 */
public class SettingsStarter
{
    public static void OpenStandardWifiList(Activity activity)
    {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    public static void OpenDeviceSpecificLanguageList(Activity activity)
    {
        activity.startActivity(new Intent(Settings.ACTION_LOCALE_SETTINGS));
    }
}
