/*
 * Tests the trailer screen reached from the dashboard of driver 4004. openFromCard clicks a
 * dashboard card by its title, openTab then selects a tab of the trailer's TabLayout, and page
 * reads the fragment currently in the tab content of the fragment tagged "trailer". Every login is
 * kept in sMain so that the @After tearDown can pop that activity's whole back stack, which stops
 * the trailer view's polling between tests. The tests check the tab titles, that the temperature
 * card always opens the temperature page, and that a recent alarm event opens the trailer on its
 * temperatures.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The trailer view from the dashboard (stand-in data: driver 4004 with trailer T1, trailers.json,
 * temperatures.json, tpms.json, brakes.json).
 */
@RunWith(RobolectricTestRunner.class)
public class TrailerFragmentTest
{
    /**
     * Holds the activity of the most recent login. It is static because the helpers are static and
     * are called from other tests; close() clears it.
     */
    private static MainActivity sMain;

    /** Logs driver 4004 in. */
    static MainActivity login()
    {
        return login("4004");
    }

    static MainActivity login(String user)
    {
        // The activity is stored before it is returned, so tearDown can still close it if the test
        // fails later.
        sMain = AppHost.loginAs(user);
        return sMain;
    }

    /**
     * Takes the trailer view of the last login off the screen, so that its polls (through the
     * EventBus that all tests share) stop.
     */
    static void close()
    {
        if (sMain != null)
        {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, which removes
            // the trailer fragment. idle lets the removal finish before the reference is dropped.
            sMain.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            AppHost.idle();
            sMain = null;
        }
    }

    @After
    public void tearDown()
    {
        close();
    }

    /** Logs driver 4004 in and clicks the dashboard card of that title. */
    static MainActivity openFromCard(int title)
    {
        MainActivity main = login();
        RecyclerView actions = main.findViewById(R.id.actions);
        // Every card whose texts contain the title is clicked. Nothing fails when none matches, so
        // an absent card only shows up in later assertions.
        for (int i = 0; i < actions.getChildCount(); i++)
        {
            if (AppHost.texts(actions.getChildAt(i)).contains(main.getString(title)))
            {
                actions.getChildAt(i).performClick();
            }
        }
        AppHost.idle();
        return main;
    }

    /** The trailer view on that tab. */
    static MainActivity openTab(int tab)
    {
        // Tab indexes follow the trailer view's order: the tests expect index 1 to be tyre
        // pressure and index 2 to be brakes.
        MainActivity main = openFromCard(com.solmetor.lib_string_res.R.string.navdrawer_trailer);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        AppHost.idle();
        return main;
    }

    static Fragment page(MainActivity main)
    {
        // Throws NullPointerException when no fragment tagged "trailer" is attached. The tab page
        // is a child fragment in R.id.tab_content.
        return main.getSupportFragmentManager().findFragmentByTag("trailer").getChildFragmentManager().findFragmentById(R.id.tab_content);
    }

    @Test
    public void theTrailerCardOpensTheTrailerWithItsTabs()
    {
        MainActivity main = openFromCard(com.solmetor.lib_string_res.R.string.navdrawer_trailer);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        String titles = AppHost.texts(tabs);
        assertTrue(titles.contains(main.getString(com.solmetor.lib_string_res.R.string.label_tempmonitor)));
        assertTrue(titles.contains(main.getString(com.solmetor.lib_string_res.R.string.alert_type_tire)));
        assertTrue(titles.contains(main.getString(com.solmetor.lib_string_res.R.string.alert_type_brake)));

        tabs.getTabAt(2).select();
        AppHost.idle();
        assertTrue(page(main) instanceof BrakesFragment);
    }

    /** The temperature card opens the temperatures, whichever tab was chosen last. */
    @Test
    public void theTemperatureCardOpensTheTemperatures()
    {
        // The tyre pressure tab is chosen first, so the final check proves that the card does not
        // reopen the last chosen tab.
        MainActivity main = openTab(1);
        assertTrue(page(main) instanceof TPMSFragment);

        // Pops the trailer view to get back to the dashboard before the temperature card is looked
        // up.
        main.getSupportFragmentManager().popBackStackImmediate();
        RecyclerView actions = main.findViewById(R.id.actions);
        AppHost.idle();
        for (int i = 0; i < actions.getChildCount(); i++)
        {
            if (AppHost.texts(actions.getChildAt(i)).contains(main.getString(com.solmetor.lib_string_res.R.string.label_tempmonitor)))
            {
                actions.getChildAt(i).performClick();
            }
        }
        AppHost.idle();
        assertTrue(page(main) instanceof TemperaturesFragment);
    }

    /** The recent event of a trailer alarm opens the trailer view. */
    @Test
    public void theTrailerAlarmEventOpensTheTrailer()
    {
        MainActivity main = login();
        RecyclerView events = main.findViewById(R.id.recent_events);
        // Relies on the first recent event of driver 4004 being a trailer alarm of the asset
        // "Reefer 1".
        events.getChildAt(0).performClick();
        AppHost.idle();
        assertTrue(page(main) instanceof TemperaturesFragment);
        assertTrue(AppHost.texts(main.findViewById(R.id.temperature_assets)).contains("Reefer 1"));
    }
}
