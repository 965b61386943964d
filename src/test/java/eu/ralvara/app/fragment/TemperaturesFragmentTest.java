/*
 * Checks the temperature monitor in the trailer view: chamber readings, set points, details, range
 * changes, favourites and an empty asset list. Changes made through dialogs show only after the
 * next poll, which nextPoll simulates by advancing the main looper past the 30 s interval. The
 * failure test instead posts TemperaturesEvent objects straight on the EventBus. Each test closes
 * the trailer view afterwards.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.event.TemperaturesEvent;
import eu.ralvara.common.model.Temperatures;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Temperatures in the trailer view (stand-in data: temperatures.json). */
@RunWith(RobolectricTestRunner.class)
public class TemperaturesFragmentTest
{
    @After
    public void tearDown()
    {
        TrailerFragmentTest.close();
    }

    private static MainActivity openTemperatures()
    {
        // Opens the trailer view at the page behind the temperature monitor card.
        return TrailerFragmentTest.openFromCard(com.solmetor.lib_string_res.R.string.label_tempmonitor);
    }

    private static String temperatures(MainActivity main)
    {
        return AppHost.texts(main.findViewById(R.id.temperature_assets));
    }

    /** The sensor row of that name in the first asset's card. */
    private static View sensorRow(MainActivity main, String name)
    {
        // Only the first asset's grid is searched, since findViewById returns the first match.
        ViewGroup sensors = main.findViewById(R.id.tempasset_temps_grid);
        for (int i = 0; i < sensors.getChildCount(); i++)
        {
            // The row text must begin with the name and a newline, so "Chamber 1" does not match a
            // row named "Chamber 10".
            if (AppHost.texts(sensors.getChildAt(i)).startsWith(name + "\n"))
            {
                return sensors.getChildAt(i);
            }
        }
        // A missing sensor fails the test with the name it looked for.
        throw new AssertionError("no sensor " + name);
    }

    /** Lets the next temperature poll (30 s) arrive. */
    private static void nextPoll()
    {
        // Idles 31 s, one more than the 30 s interval, so that the poll due at 30 s has run.
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
        AppHost.idle();
    }

    @Test
    public void theChambersShowTheirTemperaturesAndSetPoints()
    {
        MainActivity main = openTemperatures();
        String shown = temperatures(main);
        assertTrue(shown.contains("Reefer 1"));
        // Chamber 1 shows its reading, then the range name, then the range's lower and upper
        // bounds.
        assertTrue(AppHost.texts(sensorRow(main, "Chamber 1")).contains("-18.4 °C\nFrozen\n-25.0 °C\n-15.0 °C"));
        assertTrue(AppHost.texts(sensorRow(main, "Chamber 2")).contains("+3.2 °C"));
        assertTrue(shown.contains("Chamber 01 Setpoint\n-18.0 °C"));
        assertTrue(shown.contains("Chamber 02 Setpoint\n+3.0 °C"));
    }

    @Test
    public void theDetailsOfAnAssetOpen()
    {
        MainActivity main = openTemperatures();
        main.findViewById(R.id.temperature_icon_expand).performClick();
        AppHost.idle();
        main.findViewById(R.id.detailsBtn).performClick();
        AppHost.idle();
        String details = AppHost.texts(main.findViewById(R.id.container));
        assertTrue(details.contains("Details Reefer 1"));
        assertTrue(details.contains("+12.5 °C"));
        assertTrue(details.contains("01\n-18.2 °C\n-19.0 °C\n-22.1 °C"));
    }

    @Test
    public void aNewRangeIsSetAndShown()
    {
        MainActivity main = openTemperatures();
        // Chamber 2 starts without a range, and clicking its row opens the range list.
        assertTrue(AppHost.texts(sensorRow(main, "Chamber 2")).contains("None"));
        sensorRow(main, "Chamber 2").performClick();
        AppHost.idle();

        chooseRange("Chilled");
        // The new range shows only after the next poll, with bounds from 0 to 6.
        nextPoll();
        String row = AppHost.texts(sensorRow(main, "Chamber 2"));
        assertTrue(row.contains("Chilled\n+0.0 °C\n+6.0 °C"));
    }

    @Test
    public void favouritesAreSavedAndSetAgain()
    {
        MainActivity main = openTemperatures();
        main.findViewById(R.id.temperature_icon_expand).performClick();
        AppHost.idle();
        // save the current ranges as favourites, deactivate all, then set the favourites
        main.findViewById(R.id.tempasset_favs).performClick();
        // save_cur stores the current ranges as favourites.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_cur).performClick();
        AppHost.idle();
        // Clearing all asks for confirmation; its positive button clears every range, so after a
        // poll Chamber 1 no longer shows Frozen.
        main.findViewById(R.id.clear_all_icon).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        nextPoll();
        assertFalse(AppHost.texts(sensorRow(main, "Chamber 1")).contains("Frozen"));

        main.findViewById(R.id.tempasset_favs).performClick();
        // set_favs restores the saved ranges, so Chamber 1 shows Frozen again after the next poll.
        ShadowDialog.getLatestDialog().findViewById(R.id.set_favs).performClick();
        nextPoll();
        assertTrue(AppHost.texts(sensorRow(main, "Chamber 1")).contains("Frozen"));
    }

    @Test
    public void anEmptyAssetListAfterADataFailureShowsTheContent()
    {
        MainActivity main = openTemperatures();
        View page = TrailerFragmentTest.page(main).getView();
        // A data failure keeps the progress view visible. The assertions follow each post without
        // idling the looper, so the views must already be updated when post returns.
        EventBus.getDefault().post(new TemperaturesEvent(new Gson().fromJson("{\"dataFailure\":true,\"updateInterval\":30}", Temperatures.class)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress).getVisibility());

        // A later valid answer with an empty asset list must still hide the progress view and show
        // the content.
        EventBus.getDefault().post(new TemperaturesEvent(new Gson().fromJson("{\"signalState\":0,\"updateInterval\":30,\"assets\":[]}", Temperatures.class)));
        assertEquals(View.GONE, page.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.content).getVisibility());
    }

    private static void chooseRange(String name)
    {
        // The range dialog's list uses the platform list id, and items are matched by their
        // toString text.
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            if (list.getAdapter().getItem(i).toString().equals(name))
            {
                // performItemClick fires the item listener as a tap would, using the row view the
                // adapter makes for that position.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                AppHost.idle();
                return;
            }
        }
        // No entry of that name fails the test.
        throw new AssertionError("no range " + name);
    }
}
