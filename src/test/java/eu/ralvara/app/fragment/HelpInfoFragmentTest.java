/*
 * Drives the help entry of the navigation drawer. One test checks the info text and the version
 * line in the content area. The other follows the terms dialog's negative button to a started
 * closing activity, whose yes button finishes both that activity and the main screen. Both tests
 * start from openHelp, which logs in and selects the drawer item.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ClosingDialogActivity;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's help item: the app's info and version; rejecting the terms on a Fleetboard box (driver 3003) closes the app. */
@RunWith(RobolectricTestRunner.class)
public class HelpInfoFragmentTest
{
    private static MainActivity openHelp(String user)
    {
        MainActivity main = AppHost.loginAs(user);
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.help, 0);
        AppHost.idle();
        return main;
    }

    @Test
    public void helpShowsTheAppsInfoAndVersion()
    {
        MainActivity main = openHelp("1001");
        String shown = AppHost.texts(main.findViewById(R.id.content_wrapper));
        assertTrue(shown.contains(main.getString(com.solmetor.lib_string_res.R.string.impressum_app_info)));
        // The expected line is the package name in parentheses, then the version label, a colon
        // and the version value, so a change to that layout fails here.
        assertTrue(shown.contains("(eu.ralvara.app) " + main.getString(com.solmetor.lib_string_res.R.string.settings_version) + ": 1.0-1"));
    }

    @Test
    public void closingTheAppAsksAndThenEndsIt()
    {
        MainActivity main = openHelp("3003");
        main.findViewById(R.id.btn_dats).performClick();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        terms.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();

        // Robolectric records started activities instead of launching them, so the test takes the
        // intent and builds the closing activity itself below.
        Intent started = shadowOf(main).getNextStartedActivity();
        ResolveInfo target = main.getPackageManager().resolveActivity(started, 0);
        // targetActivity is set only for an activity alias, so this proves the intent went through
        // an alias whose real class is ClosingDialogActivity.
        assertEquals(ClosingDialogActivity.class.getName(), target.activityInfo.targetActivity);
        ClosingDialogActivity closing = Robolectric.buildActivity(ClosingDialogActivity.class, started).setup().get();
        assertEquals(main.getString(com.solmetor.lib_string_res.R.string.standalone_app_closing_alert_message),
                ((TextView) closing.findViewById(R.id.text)).getText().toString());

        closing.findViewById(R.id.btn_yes).performClick();
        AppHost.idle();
        assertTrue(closing.isFinishing());
        assertTrue(main.isFinishing());
    }
}
