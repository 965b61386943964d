/*
 * Drives the tour selection dialog. Picking a tour opens it with its stops, a request by number
 * adds a tour to the list, and a request of the driver's own tours leaves the planned tour listed.
 * openSelection opens the dialog and hands back its list, and pickTour builds on it. Both helpers
 * are package-visible so other tests can reach a tour.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The tour selection from the dashboard's card (stand-in data: drivers.json, tours.json). */
@RunWith(RobolectricTestRunner.class)
public class SelectTourDialogFragmentTest
{
    /** Opens the tour selection from its dashboard card and returns its list. */
    static ListView openSelection(MainActivity main)
    {
        CommunicationFragmentTest.clickCard(main, com.solmetor.lib_string_res.R.string.select_tour);
        // The list is taken from the newest dialog, so this must run right after the card opens
        // the selection.
        return (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
    }

    /** Picks the tour of that name in the tour selection. */
    static void pickTour(MainActivity main, String name)
    {
        ListView tours = openSelection(main);
        // Only rows that exist as child views are searched, so a tour below the laid-out rows is
        // reported as not listed.
        for (int i = 0; i < tours.getChildCount(); i++)
        {
            if (AppHost.texts(tours.getChildAt(i)).contains(name))
            {
                // The position is also passed as the id argument, which the click hands to the
                // list's item listener.
                tours.performItemClick(tours.getChildAt(i), i, i);
                AppHost.idle();
                return;
            }
        }
        fail("tour not listed: " + name);
    }

    @Test
    public void aPickedTourOpensWithItsStops()
    {
        MainActivity main = AppHost.loginAs("1001");
        pickTour(main, "4712 Ulm - Stuttgart");
        String tour = AppHost.texts(main.findViewById(R.id.container));
        assertTrue(tour.contains("4712 Ulm - Stuttgart"));
        assertTrue(tour.contains("Molkerei Alb"));
        assertTrue(tour.contains("Frischemarkt Mitte"));
    }

    @Test
    public void aTourRequestedByNumberJoinsTheDriversTours()
    {
        MainActivity main = AppHost.loginAs("1001");
        // Opening the selection also leaves its dialog as the latest one, which the next line
        // needs to find the request button.
        assertFalse(AppHost.texts(openSelection(main)).contains("4713 Stuttgart - Karlsruhe"));
        ShadowDialog.getLatestDialog().findViewById(R.id.requestTourByNumber).performClick();
        AppHost.idle();

        AlertDialog byNumber = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) byNumber.findViewById(R.id.tournumber)).setText("4713");
        byNumber.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        // Opening the selection again reads the list anew, so the entry shows the requested tour
        // was taken into the driver's tours.
        assertTrue(AppHost.texts(openSelection(main)).contains("4713 Stuttgart - Karlsruhe"));
    }

    @Test
    public void theRequestOfMyToursEndsWithTheNewTourListed()
    {
        MainActivity main = AppHost.loginAs("1001");
        openSelection(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.requestMyTours).performClick();
        AppHost.idle();

        // the spinner of the running request is gone, the tour planned for the driver is his
        assertNull(main.getSupportFragmentManager().findFragmentByTag(RequestTourDialogFragment.TAG));
        String tours = AppHost.texts(openSelection(main));
        assertTrue(tours.contains("4714 Karlsruhe - Munich"));
        assertFalse(tours.contains("4713 Stuttgart - Karlsruhe"));
    }
}
