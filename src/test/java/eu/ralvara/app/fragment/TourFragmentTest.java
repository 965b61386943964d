/*
 * Drives the tour screen of the main activity under Robolectric: driver 1001 is logged in through
 * AppHost, the tour is opened by the action bar's jobs item, and rows of the stop list are found
 * by a text they contain. The helpers openActualTour and stopRow are static so that other tests
 * can reuse them. Each test depends on the test data the app loads, such as which tour is running
 * and which of its stops are open. The tour-switching tests reuse helpers of
 * SelectTourDialogFragmentTest and StopFragmentTest. The navigation test first registers a
 * launchable package so that the map menu item has a target.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.common.model.TourStop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

/** The tour view (stand-in data: drivers.json, tours.json; D1001's actual tour is TR1). */
@RunWith(RobolectricTestRunner.class)
public class TourFragmentTest
{
    /** Logs D1001 in and opens his actual tour by the action bar's jobs item. */
    static MainActivity openActualTour()
    {
        MainActivity main = AppHost.loginAs("1001");
        // AppHost.idle follows the click so that the work the click queues has run before the
        // caller reads the tour view.
        shadowOf(main).clickMenuItem(R.id.action_newjobs);
        AppHost.idle();
        return main;
    }

    /** The row of the tour view that shows that stop. */
    static View stopRow(MainActivity main, String name)
    {
        ViewGroup stops = main.findViewById(R.id.list);
        // Only the list's current child views are searched. A row matches when its texts contain
        // the name, and the first match wins.
        for (int i = 0; i < stops.getChildCount(); i++)
        {
            if (AppHost.texts(stops.getChildAt(i)).contains(name))
            {
                return stops.getChildAt(i);
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no stop " + name);
        return null;
    }

    /** Installs the control app of the Sygic navigation, with its launcher activity. */
    static void installSygic()
    {
        // The package gets an ApplicationInfo and a launcher activity with a MAIN/LAUNCHER filter.
        // A lookup of the package's launch intent then resolves to that activity.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.zendazo.app_navictrl_sygic";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".MainActivity");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void theJobsItemOpensTheActualTourWithItsStopsAndTheirStates()
    {
        MainActivity main = openActualTour();
        // Stop states are shown as localized texts, so the row is compared with the string
        // resources rather than with literals.
        assertTrue(AppHost.texts(stopRow(main, "Logistik Nord GmbH")).contains(main.getString(com.solmetor.lib_string_res.R.string.stop_state_completed)));
        assertTrue(AppHost.texts(stopRow(main, "Baumarkt Sued")).contains(main.getString(com.solmetor.lib_string_res.R.string.stop_state_open)));
        assertTrue(AppHost.texts(stopRow(main, "Getraenke Maier")).contains("Ulm"));
    }

    @Test
    public void aTourCannotStartWhileAnotherOneRuns()
    {
        MainActivity main = AppHost.loginAs("1001");
        // Picking a different tour while the driver's actual tour is unfinished shows that tour's
        // start button, but disabled, together with the hint explaining why.
        SelectTourDialogFragmentTest.pickTour(main, "4712 Ulm - Stuttgart");
        View start = main.findViewById(R.id.start_tour);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertFalse(start.isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tourStartDisabledHint).getVisibility());
    }

    @Test
    public void anotherTourStartsOnceTheLastStopOfTheRunningTourIsFinished()
    {
        // arriveAtTheLastStop leaves the running tour's last stop on screen. Completing it and
        // going back ends that tour, so the other tour's start button is enabled, and starting
        // that tour hides the button.
        MainActivity main = StopFragmentTest.arriveAtTheLastStop();
        main.findViewById(R.id.complete).performClick();
        AppHost.idle();
        main.onBackPressed();
        AppHost.idle();
        SelectTourDialogFragmentTest.pickTour(main, "4712 Ulm - Stuttgart");
        assertTrue(main.findViewById(R.id.start_tour).isEnabled());
        main.findViewById(R.id.start_tour).performClick();
        AppHost.idle();
        assertEquals(View.GONE, main.findViewById(R.id.start_tour).getVisibility());
    }

    @Test
    public void theOpenStopsOfTheTourGoToTheNavigation()
    {
        installSygic();
        MainActivity main = openActualTour();
        shadowOf(main).clickMenuItem(R.id.show_stops_in_map);
        // The menu click is expected to start the installed navigation package with the stop list
        // as a serializable extra.
        Intent navi = shadowOf(main).getNextStartedActivity();
        assertEquals("com.zendazo.app_navictrl_sygic", navi.getComponent().getPackageName());
        assertEquals("StopList", navi.getStringExtra("name"));
        @SuppressWarnings("unchecked")
        ArrayList<TourStop> stops = (ArrayList<TourStop>) navi.getSerializableExtra("myStopsList");
        // Only the open stops are handed over: two remain, and the first is S12.
        assertEquals(2, stops.size());
        assertEquals("S12", stops.get(0).getUniqueId());
    }
}
