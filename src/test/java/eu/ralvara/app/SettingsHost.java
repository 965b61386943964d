/*
 * Reaches the settings and diagnostics screens by real clicks, then turns each recorded start
 * intent into a set-up activity. Every step clicks and idles the main looper through AppHost.idle.
 * It then reads the next started activity or looks up the dialog fragment that resulted. start
 * asserts the intent's target class, so a click that opened the wrong screen fails at the step
 * that caused it. The helpers start from a MainActivity, so AppHost must already have bound the
 * proxy and logged in.
 */
package eu.ralvara.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import eu.ralvara.app.activity.BaseActivity;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.activity.SettingsActivity;

import org.robolectric.Robolectric;

/**
 * The way to the settings and the screens behind them, as a user goes: the drawer's settings item,
 * then the preferences' rows.
 */
public final class SettingsHost
{
    private SettingsHost()
    {
    }

    /** Opens the settings through the main screen's drawer item. */
    public static SettingsActivity openSettings(MainActivity main)
    {
        NavigationView navigation = main.findViewById(R.id.navigation);
        // performIdentifierAction runs the item's selection handling without opening the drawer;
        // the started SettingsActivity is only recorded, and start picks it up.
        navigation.getMenu().performIdentifierAction(R.id.appsettings, 0);
        return start(main, SettingsActivity.class);
    }

    /** The settings' diagnostics row opens BaseActivity with the diagnostics screen. */
    public static BaseActivity openDiagnostics(SettingsActivity settings)
    {
        clickPreference(settings, "diagnostics");
        return start(settings, BaseActivity.class);
    }

    /**
     * The diagnostics' maintenance button asks for the garage password; this enters it and
     * presses the check button. The password dialog, still open when the password was wrong.
     */
    public static DialogFragment enterGaragePassword(BaseActivity base, String password)
    {
        // An already showing dialog is reused, so a second call after a wrong password types into
        // the same dialog instead of pressing maintenance again.
        DialogFragment dialog = (DialogFragment) base.getSupportFragmentManager().findFragmentByTag("dialog-enter-password-for-config");
        if (dialog == null)
        {
            base.findViewById(R.id.button_maintenance).performClick();
            AppHost.idle();
            dialog = (DialogFragment) base.getSupportFragmentManager().findFragmentByTag("dialog-enter-password-for-config");
        }
        ((EditText) dialog.getDialog().findViewById(R.id.config_pw)).setText(password);
        // The idle puts the check's outcome on screen before the caller looks at the returned
        // dialog.
        dialog.getDialog().findViewById(R.id.btn_check_pw).performClick();
        AppHost.idle();
        return dialog;
    }

    /** Taps the preference's row in the settings list. */
    public static void clickPreference(PreferenceActivity activity, String key)
    {
        // Rows are matched by identity between the preference found by key and the root adapter's
        // items; a key that is unknown or sits in a nested screen matches no row and ends in fail.
        Preference preference = activity.findPreference(key);
        ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            if (adapter.getItem(i) == preference)
            {
                // performItemClick with a null view calls the list's item click listener with
                // position and id, which is how a PreferenceActivity passes a row tap to its
                // preference.
                activity.getListView().performItemClick(null, i, adapter.getItemId(i));
                AppHost.idle();
                return;
            }
        }
        fail("no row for " + key);
    }

    private static <T extends Activity> T start(Activity from, Class<T> type)
    {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Compares class names, so the started screen must be exactly that class and not a
        // subclass.
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        AppHost.idle();
        return activity;
    }
}
