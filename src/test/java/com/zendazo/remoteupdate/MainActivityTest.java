/*
 * Robolectric tests of MainActivity: the dashboard after a check run against LocalUpdateServer,
 * the settings password dialog, the storage permission hint, and the install-permission prompt
 * after resume. setUp grants every permission, so a test that needs a refusal takes it back before
 * the activity is built. Work posted to the main looper happens only after idle, so each UI assert
 * follows one.
 */
package com.zendazo.remoteupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.stubs.update.LocalUpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The updater's launcher screen: the dashboard after a check, and the password-guarded settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application mApp;
    private LocalUpdateServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = new LocalUpdateServer();
        // Granted by default, so no permission hint or install-permission dialog appears unless a
        // test turns them off.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(mApp.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsStateChannelAndLogOfACheck() throws Exception {
        // the stand-in's beta/index.json offers the installed version only
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("UpdateServerUrl", mServer.updateUrl())
                .putString("TruckboxAddress", mServer.address())
                .putString("UpdateChannel", "Beta").commit();

        // setup takes the activity through create, start and resume. The idle runs posted work
        // before the dashboard is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.findViewById(R.id.container);
        assertNotNull("dashboard not shown", root.findViewById(R.id.update_state));

        root.findViewById(R.id.btn_check_for_updates).performClick();
        // The button only starts CheckService. The test runs the service and joins its thread.
        Intent check = shadowOf(mApp).getNextStartedService();
        assertEquals(new ComponentName(mApp, CheckService.class), check.getComponent());
        CheckService service = Robolectric.buildService(CheckService.class, check).create().startCommand(0, 1).get();
        service.mRunningThread.join(20000);
        // Idles again, so the results posted back to the main thread reach the views.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("0", text(root, R.id.cnt_found_updates));
        // The channel preference "Beta" is shown in lowercase with a trailing slash.
        assertEquals("beta/", text(root, R.id.update_channel));
        assertEquals(activity.getString(com.solmetor.lib_string_res.R.string.ru_inactive_or_installing), text(root, R.id.update_state));

        root.findViewById(R.id.show_logs).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.expand_content).getVisibility());
        RecyclerView log = root.findViewById(R.id.update_log);
        View decor = activity.getWindow().getDecorView();
        // RecyclerView creates its rows only during layout, so the window is measured and laid out
        // at 800 by 4000 pixels to turn the log lines into children.
        decor.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 800, 4000);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < log.getChildCount(); i++)
            lines.append(((TextView) log.getChildAt(i)).getText()).append('\n');
        // The assert message prints every row if CheckService's debug line is missing.
        assertTrue(lines.toString(), lines.toString().contains("d/CheckService: Checking for updates"));
    }

    private void enterPassword(MainActivity activity, String password) {
        // the options menu's "settings" item (android:onClick in options_menu)
        MenuBuilder menu = new MenuBuilder(activity);
        // The activity fills a standalone MenuBuilder, so the settings item can be triggered
        // without a toolbar. The call returns true when the item's action was handled.
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.performIdentifierAction(R.id.menu_settings, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editPwdInput)).setText(password);
        // Idle after the click, so what the click posts, such as starting the settings, has
        // happened before the asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpenOnlyAfterThePassword() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A wrong password must start no activity.
        enterPassword(activity, "admin");
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The accepted password opens UpdatePreferencesActivity from the captured intent.
        enterPassword(activity, "EtAdmin");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, UpdatePreferencesActivity.class), settings.getComponent());

        PreferenceActivity prefs = Robolectric.buildActivity(UpdatePreferencesActivity.class, settings).setup().get();
        // The settings screen must offer the UpdateServerUrl key that the check reads.
        assertNotNull(prefs.findPreference("UpdateServerUrl"));
    }

    @Test
    public void deniedStoragePermissionKeepsTheHintShown() {
        // Denied before the activity is built, so the activity starts without storage access.
        shadowOf(mApp).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permissionserror).getVisibility());
    }

    @Test
    public void resumingAfterTheInstallSettingsAsksAgainOnce() {
        // Without install permission, setup shows a dialog, and its settings button is clicked.
        // Two pause and resume cycles follow, and the looper runs 6 seconds of delayed posts. Two
        // shown dialogs in total means the prompt came back only once.
        shadowOf(mApp.getPackageManager()).setCanRequestPackageInstalls(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
        controller.pause().resume().pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
