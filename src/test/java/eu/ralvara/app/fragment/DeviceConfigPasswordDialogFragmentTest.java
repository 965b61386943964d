/*
 * Checks the password dialog in front of the garage options, reached through SettingsHost by going
 * from settings to diagnostics. A wrong password shows the dialog's error text and adds no
 * GarageOptions fragment. The accepted password adds that fragment, and its list contains the
 * config report row.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.SettingsHost;
import eu.ralvara.app.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The garage behind the diagnostics opens only with the right password. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigPasswordDialogFragmentTest
{
    @Test
    public void theGarageOpensOnlyAfterTheRightPassword()
    {
        BaseActivity base = SettingsHost.openDiagnostics(SettingsHost.openSettings(AppHost.loginAs("1001")));

        DialogFragment dialog = SettingsHost.enterGaragePassword(base, "garage");
        // The error text is read from the dialog returned for the wrong entry.
        assertEquals(base.getString(com.solmetor.lib_string_res.R.string.devcfg_password_dialog_error),
                ((TextView) dialog.getDialog().findViewById(R.id.error_msg)).getText().toString());
        // A null tag lookup proves that the garage screen was not added.
        assertNull(base.getSupportFragmentManager().findFragmentByTag("GarageOptions"));

        SettingsHost.enterGaragePassword(base, "itconfig");
        assertNotNull(base.getSupportFragmentManager().findFragmentByTag("GarageOptions"));
        String rows = AppHost.texts(base.findViewById(R.id.garage_option_list));
        // The row texts serve as the failure message, so a miss shows what was listed.
        assertTrue(rows, rows.contains(base.getString(com.solmetor.lib_string_res.R.string.devconfig_button_config_report)));
    }
}
