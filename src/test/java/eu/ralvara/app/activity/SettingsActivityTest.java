/*
 * Walks from the dashboard into the settings through SettingsHost and checks that values persist.
 * A checkbox toggled in one SettingsActivity is read as checked in a new one. Host and port
 * entered in the server dialog reappear when it opens again. Both depend on values kept outside
 * the activity instance.
 */
package eu.ralvara.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.SettingsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The settings from the drawer: a changed setting stays, the server's host and port are edited. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    @Test
    public void aChangedSettingIsKept()
    {
        MainActivity main = AppHost.loginAs("1001");
        SettingsActivity settings = SettingsHost.openSettings(main);
        // Logging starts off, so the single click below must turn it on.
        assertFalse(((CheckBoxPreference) settings.findPreference("logfiles_enabled")).isChecked());

        SettingsHost.clickPreference(settings, "logfiles_enabled");
        // Finishing this screen makes the second openSettings build a new activity that has to
        // read the value back.
        settings.finish();

        SettingsActivity again = SettingsHost.openSettings(main);
        assertTrue(((CheckBoxPreference) again.findPreference("logfiles_enabled")).isChecked());
    }

    @Test
    public void serverHostAndPortAreReadBack()
    {
        SettingsActivity settings = SettingsHost.openSettings(AppHost.loginAs("1001"));

        AlertDialog dialog = openServerDialog(settings);
        ((EditText) dialog.findViewById(R.id.server_ip)).setText("10.1.2.3");
        ((EditText) dialog.findViewById(R.id.server_port)).setText("4711");
        // The positive button stores the values, and the idle lets any posted work finish before
        // the dialog opens again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        AlertDialog again = openServerDialog(settings);
        assertEquals("10.1.2.3", ((EditText) again.findViewById(R.id.server_ip)).getText().toString());
        assertEquals("4711", ((EditText) again.findViewById(R.id.server_port)).getText().toString());
    }

    private static AlertDialog openServerDialog(SettingsActivity settings)
    {
        SettingsHost.clickPreference(settings, "serverIPAndPort");
        // getLatestDialog returns the most recently shown dialog, so the row must open an androidx
        // AlertDialog or the cast throws.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
