/*
 * Inflates the preference screen from R.xml.preferences into the framework's PreferenceActivity,
 * which writes each change straight to the default shared preferences.
 */
package com.zendazo.remoteupdate;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings of the updater (update channel, update server, truck box address), opened by
 * MainActivity after the password check. The values are kept in the default shared preferences,
 * where CheckService and TruckboxFirewallUnlocker read them.
 */
public class UpdatePreferencesActivity extends PreferenceActivity {

    /**
     * addPreferencesFromResource is deprecated on PreferenceActivity, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
