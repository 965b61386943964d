/*
 * Reads the system location switch in the way the running Android version offers it:
 * LocationManager.isLocationEnabled from API 28 on, and the secure setting LOCATION_MODE before
 * that.
 */
package com.solmetor.app.android.core.helper;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

/**
 * The device's location setting, which BLE device searches need up to Android 11.
 */
public class LocationHelper {

    /**
     * True when location is switched on in the system settings.
     */
    public static boolean locationIsEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager service counts as off.
            return locationManager != null && locationManager.isLocationEnabled();
        }
        // LOCATION_MODE_OFF doubles as the default, so a missing setting counts as off; any other
        // mode (sensors only, battery saving, high accuracy) counts as on.
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;
    }
}
