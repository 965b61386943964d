/*
 * Opens the POI list from its dashboard card and checks the listed entries, a refresh that
 * replaces them with another list, and the text filter. clickCard and findCard search the whole
 * view tree under the actions view for the card. clickCard is package-visible, so other tests in
 * the package can use it.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The POI list (dashboard card) shows the stand-in's POIs (pois.json); a refresh takes in the server's list (poi-server.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1600dp")
public class PoiMgrFragmentTest
{
    @Test
    public void poisAreListedAndARefreshShowsTheAddedChangedAndRemovedOnes()
    {
        MainActivity main = AppHost.loginAs("1001");
        clickCard(main, main.getString(com.solmetor.lib_string_res.R.string.poi_list_title));
        // texts collects only rows that exist as views, and the class's tall screen qualifier
        // gives the list room to lay out all of them.
        String shown = AppHost.texts(main.findViewById(R.id.poi_entries_list));
        assertTrue(shown.contains("Truck Wash Augsburg"));
        assertTrue(shown.contains("Ramp 4, +49 731 0000-40"));
        assertFalse(shown.contains("Fuel Station Stuttgart"));

        // The checks on both sides of the refresh show that it replaces the list rather than
        // adding to it: an entry listed before is gone afterwards.
        main.findViewById(R.id.refresh_btn).performClick();
        AppHost.idle();
        shown = AppHost.texts(main.findViewById(R.id.poi_entries_list));
        assertTrue(shown.contains("Fuel Station Stuttgart"));
        assertTrue(shown.contains("Ramp 7, +49 731 0000-47"));
        assertFalse(shown.contains("Truck Wash Augsburg"));
    }

    @Test
    public void clearingTheFilterShowsAllPoisAgain()
    {
        MainActivity main = AppHost.loginAs("1001");
        clickCard(main, main.getString(com.solmetor.lib_string_res.R.string.poi_list_title));
        TextView filter = main.findViewById(R.id.filter);
        // The filter text hides the ramp entry. Setting the text back to empty must undo the
        // filter instead of keeping the last result.
        filter.setText("wash");
        AppHost.idle();
        assertFalse(AppHost.texts(main.findViewById(R.id.poi_entries_list)).contains("Ramp 4, +49 731 0000-40"));
        filter.setText("");
        AppHost.idle();
        String shown = AppHost.texts(main.findViewById(R.id.poi_entries_list));
        assertTrue(shown.contains("Truck Wash Augsburg"));
        assertTrue(shown.contains("Ramp 4, +49 731 0000-40"));
    }

    /** Taps the dashboard card with that title. */
    static void clickCard(MainActivity main, String title)
    {
        // findCard returns null when no card matches, so a wrong title ends in an exception here
        // and is never silently ignored.
        View card = findCard(main.findViewById(R.id.actions), title);
        card.performClick();
        AppHost.idle();
    }

    private static View findCard(View view, String title)
    {
        // A card is a view with the id action_button whose collected texts contain the title; the
        // check runs before descending, so an outer card wins over anything inside it.
        if (view.getId() == R.id.action_button && AppHost.texts(view).contains(title))
        {
            return view;
        }
        if (view instanceof android.view.ViewGroup)
        {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // The search is depth-first over the children in order and returns the first match; a
            // view that is not a ViewGroup ends its branch with null.
            for (int i = 0; i < group.getChildCount(); i++)
            {
                View card = findCard(group.getChildAt(i), title);
                if (card != null)
                {
                    return card;
                }
            }
        }
        return null;
    }
}
