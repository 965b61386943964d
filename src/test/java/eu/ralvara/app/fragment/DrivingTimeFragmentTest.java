/*
 * Opens the tachograph times from the dashboard's top-right panel and checks their display. It
 * covers remaining and used driving time, the old-data banner and the refresh that clears it, the
 * hiding of an unknown constraint, and the alarm colour for long work days. show posts a
 * DrivingTimesEvent with a Gson-parsed DrivingTimeSL, so every field left out of the JSON keeps
 * its default.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.event.DrivingTimesEvent;
import eu.ralvara.common.model.DrivingTimeSL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The dashboard's driving-time panel opens the tachograph times (stand-in data: drivingtimes.json). */
@RunWith(RobolectricTestRunner.class)
public class DrivingTimeFragmentTest
{
    private static MainActivity openDrivingTimes()
    {
        MainActivity main = AppHost.loginAs("1001");
        main.findViewById(R.id.container_top_right).performClick();
        AppHost.idle();
        return main;
    }

    private static String time(MainActivity main, int hours, int minutes)
    {
        // Builds the expected text: the hours, a space, the hour unit, three spaces, the minutes,
        // a space and the minute unit; for example, 2 and 30 give "2", the hour unit, then "30"
        // and the minute unit.
        return hours + " " + main.getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_hour) + "   "
                + minutes + " " + main.getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_minute);
    }

    private static void show(String json)
    {
        // The event's first argument is null; only the parsed times are passed.
        EventBus.getDefault().post(new DrivingTimesEvent(null, new Gson().fromJson(json, DrivingTimeSL.class)));
    }

    @Test
    public void showsRemainingAndUsedTimesAndRefreshes()
    {
        MainActivity main = openDrivingTimes();
        assertEquals(time(main, 2, 30), ((TextView) main.findViewById(R.id.value_driving_1)).getText().toString());
        assertEquals(time(main, 2, 0), ((TextView) main.findViewById(R.id.value_driving_1b)).getText().toString());
        // the stand-in's data was read on another day
        assertEquals(View.VISIBLE, main.findViewById(R.id.old_data_view).getVisibility());

        main.findViewById(R.id.button_refresh).performClick();
        // The looper is advanced ten seconds so that the refreshed data arrives before the banner
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, main.findViewById(R.id.old_data_view).getVisibility());
    }

    @Test
    public void anUnknownConstraintHidesTheConstraintLine()
    {
        MainActivity main = openDrivingTimes();
        assertEquals(View.VISIBLE, main.findViewById(R.id.constraint_driving_time).getVisibility());
        // An UNKNOWN constraint hides the constraint line, which is shown for the initial data.
        show("{\"adTcoDrivingTimeConstraint\":\"UNKNOWN\"}");
        assertEquals(View.GONE, main.findViewById(R.id.constraint_driving_time).getVisibility());
    }

    @Test
    public void todaysWorkTurnsRedAboveTenHours()
    {
        MainActivity main = openDrivingTimes();
        TextView work = main.findViewById(R.id.value_working_1);
        // 36000 seconds is exactly ten hours and keeps the default colour; 36060, one minute more,
        // turns the value alarm-coloured.
        show("{\"adTcoDayWork\":36000}");
        assertEquals(main.getColor(R.color.text_default), work.getCurrentTextColor());
        show("{\"adTcoDayWork\":36060}");
        assertEquals(main.getColor(R.color.content_alarm), work.getCurrentTextColor());
    }
}
