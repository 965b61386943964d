/*
 * Opens the alarms screen through the dashboard card and checks both the list rows and the detail
 * pane a click fills. open walks the RecyclerView by adapter position and scrolls each row into
 * view so that its view holder exists. It then clicks the first row whose texts contain the wanted
 * text. Assertions read visible texts only, so the hint and detail views are judged by being
 * shown.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Alarms from the dashboard's alarms card (stand-in data: alarms.json). */
@RunWith(RobolectricTestRunner.class)
public class AlarmsFragmentTest
{
    private static MainActivity openAlarms()
    {
        MainActivity main = AppHost.loginAs("1001");
        // Reuses CommunicationFragmentTest.clickCard to tap the card found by its label string.
        CommunicationFragmentTest.clickCard(main, com.solmetor.lib_string_res.R.string.alarms_menu_label);
        return main;
    }

    /** Clicks the alarm row whose texts contain that text; the texts of the details then. */
    private static String open(MainActivity main, String rowText)
    {
        RecyclerView list = main.findViewById(R.id.alarms_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            // RecyclerView binds only rows in its laid-out area; scrolling plus an idle makes
            // findViewHolderForAdapterPosition non-null for row i.
            list.scrollToPosition(i);
            AppHost.idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (AppHost.texts(row).contains(rowText))
            {
                row.performClick();
                // If no row matches, nothing is clicked and the texts returned are those of the
                // unselected detail view.
                break;
            }
        }
        AppHost.idle();
        return AppHost.texts(main.findViewById(R.id.selected_alarm));
    }

    @Test
    public void alarmsAreListedAndOneOpensWithItsDetails()
    {
        MainActivity main = openAlarms();
        // Only rows laid out at this moment are in the texts, so both alarms must fit in the
        // list's first screen.
        String list = AppHost.texts(main.findViewById(R.id.alarms_list));
        assertTrue(list.contains("Reefer 1: Sensor 1 above range"));
        assertTrue(list.contains("Reefer 1: Unit alarm 34: return air sensor fault"));
        assertTrue(main.findViewById(R.id.select_alarm_hint).isShown());

        String details = open(main, "Sensor 1 above range");
        assertTrue(details.contains("Sensor 1 - above range:"));
        assertTrue(details.contains("Chilled"));
        assertTrue(details.contains("+2.0 °C"));
        assertTrue(details.contains("+7.0 °C"));
        assertFalse(main.findViewById(R.id.select_alarm_hint).isShown());
    }

    /** The TCC alarm's entries are shown, and not the fallback of a detail that failed. */
    @Test
    public void aTccAlarmOpensWithItsEntries()
    {
        MainActivity main = openAlarms();
        String details = open(main, main.getString(com.solmetor.lib_string_res.R.string.alarm_tcctpms));
        assertTrue(details.contains("1. " + main.getString(com.solmetor.lib_string_res.R.string.alarm_tcctpms_right)));
        assertTrue(details.contains("6.1 bar"));
        assertTrue(main.findViewById(R.id.tcc_alarm_list).isShown());
        // Compared with VISIBLE rather than GONE, so INVISIBLE also counts as not shown.
        assertTrue(main.findViewById(R.id.selected_alarm).findViewById(R.id.alarm_data_error).getVisibility() != View.VISIBLE);
    }
}
