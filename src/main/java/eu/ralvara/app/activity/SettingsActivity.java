/*
 * Builds the app's settings screen from an XML preference resource and then adjusts it for the
 * current driver's configuration. onCreate reads flags from a ConfigHelper built for that driver
 * and removes preferences that don't apply. It wires click and change listeners, and seeds missing
 * boolean keys into the default SharedPreferences so each switch starts in a known state.
 * Day/night choices go through AppCompatDelegate followed by recreate(), and onStart compares the
 * night-mode bits captured at creation to catch changes made elsewhere. An advanced-settings entry
 * can hide the advanced items until a matching masked text entry adds them back, and
 * onActivityResult turns a barcode scan into a Wi-Fi network.
 */
package eu.ralvara.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.torlerel.android.util.DiagnosticsFileCollectorTask;
import com.torlerel.rt.core.Trace;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.compat.ActionBarCompat;
import eu.ralvara.app.compat.AppCompatPreferenceActivity;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.app.helper.ScanHelper;
import eu.ralvara.app.helper.WorkStateHelper;
import eu.ralvara.app.helper.WorkStateHelperFactory;
import eu.ralvara.common.android.SettingsStarter;
import eu.ralvara.common.model.Driver;

import java.io.File;

public class SettingsActivity extends AppCompatPreferenceActivity {

    private static final String TAG = "Settings";
    /**
     * Set to this activity in onCreate so that listeners and dialogs built inside anonymous
     * classes and lambdas can use it as their context.
     */
    private Context mContext;
    /**
     * Night bits of the configuration's uiMode, captured at creation. onStart compares them with
     * the current value to decide whether the screen must be rebuilt.
     */
    private int mCurrentNightMode;

    /**
     * Keys of the two personalization text preferences. enableIdPreferenceAndNamePreference looks
     * them up by these keys and makes them persistent, so their values are stored in
     * SharedPreferences under the same keys.
     */
    public static final String PREFERENCE_PERSO_ID = "personalization_id";
    public static final String PREFERENCE_PERSO_NAME = "personalization_name";

    /**
     * References to the advanced items are kept in fields because removing an item from its
     * category makes findPreference stop returning it. The advanced-settings dialog needs these
     * references to add the items back.
     */
    private Preference wifiPreference;

    private Preference scanWifiPreference;

    private Preference languagePreference;

    private Preference serverIpAndPortPreference;

    private Preference advancedSettingsPreference;

    private PreferenceScreen personalizationPreference;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // remember if day or night mode is activated on current start of the activity
        mCurrentNightMode = getCurrentNightMode();

        // The current driver decides every optional item below: ConfigHelper answers the hardware
        // and feature questions, and the driver's app flavor decides the version summary.
        Driver curDriver = Application.getInstance().getDriver();
        final ConfigHelper cfgHlp = new ConfigHelper(curDriver);
        // The preferences must be inflated before any findPreference call, since all lookups below
        // depend on this hierarchy.
        addPreferencesFromResource(R.xml.settings);
        // Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Common.forceOrientation(this);

        updateSettings(curDriver.getAppFlavor());

        Preference diagPreference = findPreference("diagnostics");
        if (diagPreference != null) {
            diagPreference.setOnPreferenceClickListener(preference -> {
                startActivity(new Intent(SettingsActivity.this, BaseActivity.class).putExtra("fragment", "diagnostics"));
                return true;
            });
        }

        wifiPreference = findPreference("wifi");
        if (wifiPreference != null) {
            // On the hardware or lock configurations checked here, the Wi-Fi entry is removed
            // entirely instead of being wired to the system Wi-Fi list.
            if (cfgHlp.isFleetboardHardware() || cfgHlp.isMilockEnabled()) {
                PreferenceCategory advancedCategory = (PreferenceCategory) findPreference("advanced_cat");
                advancedCategory.removePreference(wifiPreference);
            } else {
                wifiPreference.setOnPreferenceClickListener(preference -> {
                    SettingsStarter.OpenStandardWifiList(SettingsActivity.this);
                    return true;
                });
            }
        }

        scanWifiPreference = findPreference("scan_wifi");
        if (scanWifiPreference != null) {
            if (!cfgHlp.scanWifiEnabledPreferences() || cfgHlp.isMilockEnabled()) {
                PreferenceCategory advancedCategory = (PreferenceCategory) findPreference("advanced_cat");
                advancedCategory.removePreference(scanWifiPreference);
            } else {
                scanWifiPreference.setOnPreferenceClickListener(preference -> {
                    // Starts the barcode scanner. The scan result comes back through
                    // onActivityResult, which turns the scanned contents into a Wi-Fi network.
                    IntentIntegrator integrator = new IntentIntegrator(SettingsActivity.this);
                    integrator.initiateScan();
                    return true;
                });
            }
        }

        languagePreference = findPreference("language");
        if (languagePreference != null) {
            if(cfgHlp.hideLanguageSelection()) {
                // remove the option to change the language
                PreferenceCategory generalCategory = (PreferenceCategory) findPreference("general");
                generalCategory.removePreference(languagePreference);
            } else {
                languagePreference.setOnPreferenceClickListener(preference -> {
                    SettingsStarter.OpenDeviceSpecificLanguageList(SettingsActivity.this);
                    return true;
                });
            }
        }

        // Manual day/night mode selection
        Preference nightManuallyPref = findPreference("night_manually");
        if (nightManuallyPref != null) {
            // setDefaultValue alone does not write to storage for an already inflated preference,
            // so the key is also stored explicitly when it is absent. commit() writes
            // synchronously, so the reads that follow see the value.
            nightManuallyPref.setDefaultValue(false);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if (!sharedPref.contains("night_manually")) {
                sharedPref.edit().putBoolean("night_manually", false).commit();
            }

            // When automatic mode is stored as on, the manual switch is greyed out, so only one of
            // the two settings controls the theme at a time.
            if (Boolean.valueOf(sharedPref.getBoolean("dayNight_auto", false))) {
                nightManuallyPref.setShouldDisableView(true);
                nightManuallyPref.setEnabled(false);
            } else {
                nightManuallyPref.setShouldDisableView(false);
                nightManuallyPref.setEnabled(true);
            }

            nightManuallyPref.setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue instanceof Boolean) {
                    // Applies the chosen mode app-wide and rebuilds this activity so the settings
                    // screen itself is redrawn in the new theme.
                    AppCompatDelegate.setDefaultNightMode(((Boolean)newValue) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                    recreate();
                }
                return true;
            });
        }

        Preference nightAutoPref = findPreference("dayNight_auto");
        if (nightAutoPref != null) {

            // From Android 10 (API 29) the automatic option follows the system dark theme, so the
            // title and the mode chosen in the listener below switch on the same SDK check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                nightAutoPref.setTitle(com.solmetor.lib_string_res.R.string.day_night_mode_follow_system);
            } else {
                nightAutoPref.setTitle(com.solmetor.lib_string_res.R.string.day_night_mode_auto);
            }

            nightAutoPref.setDefaultValue(false);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if (!sharedPref.contains("dayNight_auto")) {
                sharedPref.edit().putBoolean("dayNight_auto", false).commit();
            }

            nightAutoPref.setOnPreferenceChangeListener((preference, newValue) -> {
                if (newValue instanceof Boolean) {
                    boolean auto = (Boolean)newValue;
                    // The manual switch is enabled or disabled to match the new automatic value.
                    // It can be null when the layout has no such item, hence the check.
                    if (nightManuallyPref != null) {
                        nightManuallyPref.setShouldDisableView(auto);
                        nightManuallyPref.setEnabled(!auto);
                    }
                    if (!auto) {
                        // Turning automatic mode off falls back to the stored manual choice. For
                        // example, with night_manually stored as true, MODE_NIGHT_YES is applied
                        // before recreate().
                        if (sharedPref.contains("night_manually")) {
                            AppCompatDelegate.setDefaultNightMode(sharedPref.getBoolean("night_manually", false) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                        }
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                        } else {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
                        }
                    }
                    recreate();
                }
                return true;
            });
        }

        // Start application on boot - only for devices other than FleetBoard hardware
        Preference launchOnBootPreference = findPreference("launch.on.boot");
        if (launchOnBootPreference != null) {

            if (cfgHlp.isFleetboardHardware()) {
                PreferenceCategory generalCategory = (PreferenceCategory) findPreference("general");
                generalCategory.removePreference(launchOnBootPreference);
            } else {

                // The configuration flag is negated because it states whether start-on-boot is
                // disabled by default. The result is seeded only when the key is absent, so a
                // user's earlier choice is kept.
                boolean bDefaultStartOnBoot = !cfgHlp.isDefaultStartOnBootDisabled();
                launchOnBootPreference.setDefaultValue(bDefaultStartOnBoot);

                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                if (!sharedPref.contains("launch.on.boot")) {
                    sharedPref.edit().putBoolean("launch.on.boot", bDefaultStartOnBoot).commit();
                }
            }
        }

        // Diagnostics report feature
        Preference diagnosticsReportPreference = findPreference("diagnostics_report");
        if (diagnosticsReportPreference != null) {
            diagnosticsReportPreference.setOnPreferenceClickListener(preference -> {
                // One listener serves both buttons and tells them apart by the which argument.
                // Only the positive button does any work.
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // A non-cancelable dialog holding a spinner with 20 px padding on each
                            // side. It is passed to the collector task together with the ids of
                            // the ready and error messages.
                            AlertDialog waitDialog = new AlertDialog.Builder(SettingsActivity.this).setView(new ProgressBar(SettingsActivity.this), 20, 20, 20, 20).setCancelable(false).create();
                            waitDialog.show();
                            DiagnosticsFileCollectorTask collector = new DiagnosticsFileCollectorTask();
                            collector.execute(SettingsActivity.this, com.solmetor.lib_string_res.R.string.dialog_diagnostics_report_ready, com.solmetor.lib_string_res.R.string.dialog_diagnostics_report_error, waitDialog);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Nothing happens
                            break;
                    }
                };

                new AlertDialog.Builder(SettingsActivity.this)
                        .setMessage(com.solmetor.lib_string_res.R.string.dialog_create_diagnostics_report)
                        .setPositiveButton(android.R.string.yes, dialogClickListener)
                        .setNegativeButton(android.R.string.no, dialogClickListener)
                        .show();
                return true;
            });
        }

        // Recording of logfiles feature
        Preference logfilesEnabledPreference = findPreference("logfiles_enabled");
        if (logfilesEnabledPreference != null) {
            logfilesEnabledPreference.setDefaultValue(false);

            // Declared final so the click listener below can read the stored flag when the user
            // taps the switch.
            final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            if (!sharedPref.contains("logfiles_enabled")) {
                sharedPref.edit().putBoolean("logfiles_enabled", false).commit();
            }
            Log.d(TAG, "Logfiles triggered");

            logfilesEnabledPreference.setOnPreferenceClickListener(preference -> {
                // The stored value is read inside the listener, so the prompt to delete recorded
                // log files appears only when the flag reads false at click time.
                if (sharedPref.getBoolean("logfiles_enabled", false) == false) {
                    // We have just to ask after we have switched it off
                    new AlertDialog.Builder(mContext)
                            .setMessage(getResources().getString(com.solmetor.lib_string_res.R.string.dialog_delete_logfiles))
                            .setPositiveButton(
                                    android.R.string.yes,
                                    (dialog1, which) -> {
                                            deleteFiles();
                                    })
                            .setNegativeButton(
                                    android.R.string.no,
                                    (dialog12, which) -> {
                            })
                            .show();
                }
                // Returning false leaves the click unconsumed, so the preference's normal handling
                // still takes place.
                return false;
            });
        }

        //enables sharedPreferences for the id and name preference options.
        enableIdPreferenceAndNamePreference();

        personalizationPreference = (PreferenceScreen) findPreference("personalization");
        // removePreferenceFromScreen does nothing when the category or the item can't be found, so
        // repeated removals of the same item here and in the advanced block are harmless.
        if (!cfgHlp.isPersonilazationOptionsEnabled()) removePreferenceFromScreen("advanced_cat", personalizationPreference);

        serverIpAndPortPreference = findPreference("serverIPAndPort");
        if (!cfgHlp.setConnectionParamsInSettings()) removePreferenceFromScreen("advanced_cat", serverIpAndPortPreference);

        advancedSettingsPreference = findPreference("advanced_settings");
        // With advanced settings enabled, the advanced items start hidden behind the
        // advanced-settings entry, which stays in the category until the dialog accepts the input.
        if (cfgHlp.isAdvancedSettingsEnabled()) {
            //removes the advanced menu options if the advanced settings options is activated
            removePreferenceFromScreen("advanced_cat", serverIpAndPortPreference);
            removePreferenceFromScreen("advanced_cat", personalizationPreference);
            removePreferenceFromScreen("advanced_cat", wifiPreference);
            removePreferenceFromScreen("advanced_cat", scanWifiPreference);

            if (advancedSettingsPreference != null) {
                advancedSettingsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {

                        // The view is inflated with a null parent because the dialog attaches it
                        // through setView.
                        final EditText edittext = (EditText) LayoutInflater.from(mContext)
                                .inflate(R.layout.view_edittext, null);
                        // The input is masked as a password field.
                        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                        new AlertDialog.Builder(mContext, R.style.AlertDialogTheme)
                                .setTitle(mContext.getResources().getString(com.solmetor.lib_string_res.R.string.settings_password_dialog_title))
                                .setMessage(mContext.getResources().getString(com.solmetor.lib_string_res.R.string.settings_password_dialog_message))
                                .setPositiveButton(
                                        android.R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The input is upper-cased before the comparison, so
                                                // letter case does not matter. On a mismatch nothing
                                                // changes and the dialog simply closes.
                                                if (edittext.getText().toString().toUpperCase().equals("ETADMIN")) {
                                                    //the advanced menu options are added again
                                                    addPreference("advanced_cat", wifiPreference);
                                                    // Server, scan and personalization items are
                                                    // re-added only when their own configuration flags
                                                    // allow them, while the Wi-Fi entry is re-added
                                                    // without a check.
                                                    if (cfgHlp.setConnectionParamsInSettings()) addPreference("advanced_cat", serverIpAndPortPreference);
                                                    if (cfgHlp.scanWifiEnabledPreferences()) addPreference("advanced_cat", scanWifiPreference);
                                                    if (cfgHlp.isPersonilazationOptionsEnabled()) addPreference("advanced_cat", personalizationPreference);

                                                    //the advanced settings option is removed after inserting the
                                                    //right password
                                                    removePreferenceFromScreen("advanced_cat", advancedSettingsPreference);
                                                }
                                            }
                                        })
                                .setNegativeButton(
                                        android.R.string.no,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                .setIcon(R.drawable.ic_dialog_alert_settings)
                                .setView(edittext)
                                .show();
                        // As with the log-file switch, returning false leaves the click
                        // unconsumed.
                        return false;
                    }
                });
            }
        } else {
            // the advanced settings preference is removed if it is not activated
            removePreferenceFromScreen("advanced_cat", advancedSettingsPreference);
        }

        //removes the advanced_category when the advanced options preference was not shown
        // so if all advanced options preferences are disabled
        PreferenceCategory advancedCat = (PreferenceCategory) findPreference("advanced_cat");
        // This check must come after every removal above. Once none of the advanced items is left
        // in the category, the category heading is dropped as well.
        if (advancedCat.getPreferenceCount() == 0) getPreferenceScreen().removePreference(advancedCat);

        // Runs last so the action bar and status bar colours are set once the screen is fully
        // built.
        applyWorkstateTheme(curDriver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A night mode changed on another screen while this activity was stopped would leave the
        // settings drawn in the old theme, so the activity is rebuilt.
        if (hasNightModeChanged()) {
            recreate();
        }
    }

    // day/night mode of the app has an impact on the look of the settings
    private boolean hasNightModeChanged() {
        // applyDayNight applies the delegate's current default night mode before the configuration
        // is read again for the comparison.
        getDelegate().applyDayNight();
        return mCurrentNightMode != getCurrentNightMode();
    }

    private int getCurrentNightMode() {
        // The mask keeps only the night bits of uiMode, so changes in other uiMode bits, such as
        // the UI type, never count as a night-mode change.
        return getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    //making the id and name preferences persistent.
    public void enableIdPreferenceAndNamePreference() {
        // Both keys must exist in the inflated XML, since the casts and setPersistent calls assume
        // a non-null EditTextPreference.
        EditTextPreference idPreference = (EditTextPreference) findPreference(PREFERENCE_PERSO_ID);
        idPreference.setPersistent(true);
        EditTextPreference namePreference = (EditTextPreference) findPreference(PREFERENCE_PERSO_NAME);
        namePreference.setPersistent(true);
    }

    /**
     * removing a wanted ppreference/category from a PreferenceScreen by using their key.
     *
     * @param keyScreen     the PreferenceScreen, from where we wannt to remove the preference
     * @param preferenceKey the preference we want to remove
     */
    public void removePreferenceFromScreen(String keyScreen, Preference preferenceKey) {
        // Looks up the category and the item by their keys. If the category is missing, the item
        // is null, or the item has already been removed, nothing is removed.
        PreferenceCategory mPreferenceCat = (PreferenceCategory) findPreference(keyScreen);
        // A null preference makes getKey throw. The exception is caught and key stays null, so the
        // method then returns without changes.
        String key = null;
        try {
            key = preferenceKey.getKey();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        if (key != null) {
            // The item is looked up again by key rather than used directly. An item that is no
            // longer in the hierarchy therefore comes back null and is skipped.
            Preference mPreference = findPreference(key);
            // if there is nothing to delete, then just ignore..
            if (mPreferenceCat == null || mPreference == null) {
                return;
                // else delete it
            } else {
                mPreferenceCat.removePreference(mPreference);
            }
        }
    }


    /**
     * Adds a specified preference back to the activity
     *
     * @param keyScreen     the screen where we want to add the preference
     * @param preferenceKey the preference we want to add
     */
    public void addPreference(String keyScreen, Preference preferenceKey) {
        // Does nothing if the category is not in the screen, for example after onCreate has
        // removed an emptied advanced category.
        PreferenceCategory mPreferenceCat = (PreferenceCategory) findPreference(keyScreen);
        if (mPreferenceCat != null) {
            mPreferenceCat.addPreference(preferenceKey);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This ID represents the Home or Up button, which closes the activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for request codes that don't belong to the scanner. A
        // cancelled scan has null contents. Both cases go to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            try {
                // handleWifiScan returns the SSID used in the confirmation toast. An
                // IllegalArgumentException means the scanned code is not a Wi-Fi code, while any
                // other failure is traced and reported as a generic error.
                String wifiSSID = ScanHelper.handleWifiScan(result.getContents());
                Toast.makeText(SettingsActivity.this, getString(com.solmetor.lib_string_res.R.string.msg_selected_wifi, wifiSSID), Toast.LENGTH_SHORT).show();
            } catch (IllegalArgumentException iae) {
                Toast.makeText(SettingsActivity.this, getString(com.solmetor.lib_string_res.R.string.scancode_notawifi), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Trace.e(TAG, "Failed to add WifiNetwork", e);
                Toast.makeText(SettingsActivity.this, getString(com.solmetor.lib_string_res.R.string.scan_wifi_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

	private void updateSettings(String curDriverAppFlavor) {
		Preference preference = findPreference("version");
		if (preference != null) {
			// The second argument is false only for the one flavor string tested here. A null
			// flavor makes equals return false, so the argument is true.
			String version = Common.getIdemAppsVersionInfo(getApplicationContext(), !"koegel".equals(curDriverAppFlavor));
			preference.setSummary(version);
		}
	}

    public void applyThemeColors(int barColor, int backgroundColor) {
        // The action bar gets the background colour and the status bar gets the bar colour.
        // applyWorkstateTheme depends on this argument order.
        ColorDrawable layerDrawable = new ColorDrawable(backgroundColor);
        getSupportActionBar().setBackgroundDrawable(layerDrawable);

        ActionBarCompat.getInstance().setStatusBarColor(this, barColor);
    }

    public void applyWorkstateTheme(Driver driver) {
        if(new ConfigHelper(driver).useTitlebarWorkstateTheme()) {
            // With the work-state title-bar theme, both bars take the same work-state colour.
            // Otherwise the status bar uses background_dark and the action bar uses primary_dark.
            WorkStateHelper ws = WorkStateHelperFactory.createWorkStateHelper(this,true);
            applyThemeColors(ws.getWorkstateColor(), ws.getWorkstateColor());
        } else {
            applyThemeColors(getResources().getColor(R.color.background_dark), getResources().getColor(R.color.primary_dark));
        }
    }

    /**
     * deleting the proxy log files in the downloads directory, except crash files
     */
    private void deleteFiles() {
        String sdCard = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File dir = new File(sdCard);
        // listFiles returns null when the Downloads directory is missing or cannot be listed, and
        // the method then returns without deleting anything.
        File[] files = dir.listFiles();
        // the directory may not be readable
        if (files == null) {
            return;
        }

        for (int i = 0; i < files.length; i++) {
            // Deletes only files whose names start with one of the two proxy prefixes and do not
            // contain "crash". For example, proxy_fleetdev_1.log is deleted and
            // proxy_standalone_crash.log is kept.
            if (files[i].getName().startsWith("proxy_fleetdev") || files[i].getName().startsWith("proxy_standalone")){
                if (!files[i].getName().contains("crash")) files[i].delete();
            }
        }
    }
}
