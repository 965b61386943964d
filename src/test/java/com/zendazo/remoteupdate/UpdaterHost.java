/*
 * Runs the updater from start to end as a user would, for a host that launches it. It grants
 * permissions, places the public directories under external storage and starts LocalUpdateServer.
 * It then types both server settings behind the password and presses the check button.
 * CheckService is run by hand, and so is DownloadService if the check started it. Progress goes to
 * standard output, and the server stops in finally, so it is already gone when start returns.
 */
package com.zendazo.remoteupdate;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.SettingsHost;
import eu.ralvara.stubs.update.LocalUpdateServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of the updater's start (StartApp, start.app=updater): the update server and
 * truck box stand-in on 127.0.0.1, the device's storage (its public directories under its root, as
 * on a device), storage permissions and install permission. The
 * settings are typed as a user types them, behind the settings password; then the dashboard's
 * check button. Robolectric runs no started service: the host runs CheckService and DownloadService.
 */
public final class UpdaterHost {
    /**
     * Private, so the class is never instantiated and offers static methods only.
     */
    private UpdaterHost() {
    }

    public static MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Set before any check, so the download folder lies under external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        LocalUpdateServer server = new LocalUpdateServer();
        System.out.println("--- update server stand-in: " + server.updateUrl() + ", truck box: " + server.address());
        try {
            MainActivity updater = Robolectric.buildActivity(MainActivity.class).setup().get();

            // options menu "settings", the settings password, then the two settings
            MenuBuilder menu = new MenuBuilder(updater);
            updater.onCreateOptionsMenu(menu);
            menu.performIdentifierAction(R.id.menu_settings, 0);
            AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) password.findViewById(R.id.editPwdInput)).setText("EtAdmin");
            // The password is typed before the positive button is clicked. The idle then lets the
            // activity start the settings.
            password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppHost.idle();
            Intent settings = shadowOf(updater).getNextStartedActivity();
            // The settings activity is built from the captured intent, because Robolectric does
            // not launch it.
            PreferenceActivity prefs = Robolectric.buildActivity(UpdatePreferencesActivity.class, settings).setup().get();
            type(prefs, "UpdateServerUrl", server.updateUrl());
            type(prefs, "TruckboxAddress", server.address());
            // Each value was already saved by its dialog's OK button, so finish only closes the
            // screen.
            prefs.finish();

            updater.findViewById(R.id.btn_check_for_updates).performClick();
            Intent check = shadowOf(app).getNextStartedService();
            CheckService checkService = Robolectric.buildService(CheckService.class, check).create().startCommand(0, 1).get();
            // Waits at most 20 seconds. After a timeout, the run goes on with whatever the check
            // has done so far.
            checkService.mRunningThread.join(20000);
            System.out.println("--- truck box route list: " + server.boxRoute);
            Intent download = shadowOf(app).getNextStartedService();
            // No download intent means the check found nothing newer, so the download and install
            // lines are skipped.
            if (download != null) {
                Robolectric.buildService(DownloadService.class, download).create().get().onHandleIntent(download);
                System.out.println("--- downloaded: " + UpdateState.getInstance().getInstallingApkFilename());
                Intent install = shadowOf(app).getNextStartedActivity();
                System.out.println("--- install started: " + (install != null ? install.getAction() + " " + install.getData() : "none"));
            }
            AppHost.idle();
            return updater;
        } finally {
            server.stop();
        }
    }

    /** Taps the setting's row, types the value into its dialog and presses OK. */
    private static void type(PreferenceActivity prefs, String key, String value) {
        SettingsHost.clickPreference(prefs, key);
        EditTextPreference preference = (EditTextPreference) prefs.findPreference(key);
        // Setting the text stores nothing until the positive button is pressed. The dialog is the
        // platform android.app.AlertDialog, not the androidx one used for the password.
        preference.getEditText().setText(value);
        ((android.app.AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }
}
