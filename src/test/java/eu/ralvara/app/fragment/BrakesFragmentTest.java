/*
 * Checks the brakes tab of the trailer screen. It covers the per-axle pad wear rows and the detail
 * dialog of a worn pad. It also covers the no-data text for a vehicle without brake entries and a
 * fresh request after the user comes back from another screen. Tabs are opened through the
 * TrailerFragmentTest helpers, and tearDown calls TrailerFragmentTest.close after every test, so
 * no state carries into the next test.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Brake pad wear in the trailer view (stand-in data: brakes.json). */
@RunWith(RobolectricTestRunner.class)
public class BrakesFragmentTest
{
    @After
    public void tearDown()
    {
        // Runs after every test, including one that fails.
        TrailerFragmentTest.close();
    }

    @Test
    public void theBrakePadWearShowsPerAxle()
    {
        MainActivity main = TrailerFragmentTest.openTab(2);
        ViewGroup axles = main.findViewById(R.id.brakes);
        assertEquals(3, axles.getChildCount());
        // texts ends each text with a newline, so a row reads the axle name followed by its two
        // wear percentages.
        assertEquals("Axle 1\n80 %\n75 %\n", AppHost.texts(axles.getChildAt(0)));
        assertEquals("Axle 3\n8 %\n60 %\n", AppHost.texts(axles.getChildAt(2)));

        // Clicks the first brake view of the third axle; the dialog it opens must contain the
        // critical-remaining text.
        axles.getChildAt(2).findViewById(R.id.bbv_brake1).performClick();
        AppHost.idle();
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        // getRootView widens the search from detail_text to the whole dialog window.
        String details = AppHost.texts(dialog.findViewById(R.id.detail_text).getRootView());
        assertTrue(details.contains(main.getString(com.solmetor.lib_string_res.R.string.bbv_detail_remaining_crit)));
    }

    /** 1001 on vehicle MU-AB 123, for which brakes.json has no entry. */
    @Test
    public void anAssetWithoutBrakeDataShowsTheNoDataText()
    {
        MainActivity main = TrailerFragmentTest.login("1001");
        // Picks the first entry of the vehicle dialog, then opens the trailer card and its brakes
        // tab, the same tab index 2 that openTab uses.
        SelectionAndCouplingTest.clickCard(main, com.solmetor.lib_string_res.R.string.select_vehicle);
        DialogFragment vehicles = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog-select-vehicle");
        SelectionAndCouplingTest.clickItem(((AlertDialog) vehicles.getDialog()).getListView(), 0);
        SelectionAndCouplingTest.clickCard(main, com.solmetor.lib_string_res.R.string.navdrawer_trailer);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        AppHost.idle();
        assertEquals(main.getString(com.solmetor.lib_string_res.R.string.bbv_state_nodata),
                ((TextView) main.findViewById(R.id.bbv_general_error)).getText().toString());
    }

    @Test
    public void theBrakePadWearIsAskedForAgainWhenTheUserComesBack() throws InterruptedException
    {
        MainActivity main = TrailerFragmentTest.openTab(2);
        String shown = ((TextView) main.findViewById(R.id.timestamp)).getText().toString();
        // the user opens the help and, a while later, goes back to the brakes
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.help, 0);
        AppHost.idle();
        // Sleeps just over a second of real time, so that a fresh timestamp can differ from the
        // one shown before.
        Thread.sleep(1100);
        main.onBackPressed();
        // Advances the paused looper so that the repeated request goes out and its answer is
        // shown.
        DevicesScreens.letPass(30);
        assertNotEquals(shown, ((TextView) main.findViewById(R.id.timestamp)).getText().toString());
    }
}
