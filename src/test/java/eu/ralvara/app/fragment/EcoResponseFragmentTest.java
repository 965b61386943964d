/*
 * Logs in as 1001, taps the dashboard's eco group and checks the rank, the total score and three
 * values on the eco screen once queued work has run.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The eco panel of the dashboard opens the eco response (stand-in data: ecoresponses.json). */
@RunWith(RobolectricTestRunner.class)
public class EcoResponseFragmentTest
{
    private static String text(MainActivity main, int id)
    {
        // The cast fails with an exception if the id is not a TextView, and a missing id gives
        // null, so the test stops on either case instead of comparing.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStandInsEcoValues()
    {
        MainActivity main = AppHost.loginAs("1001");
        main.findViewById(R.id.group_eco).performClick();
        AppHost.idle();
        assertEquals("3", text(main, R.id.rank));
        assertEquals("87.5", text(main, R.id.totalScore));
        assertEquals("8.2", text(main, R.id.valueTop));
        assertEquals("6.5", text(main, R.id.valueMid));
        assertEquals("412.5", text(main, R.id.valueTotalPoints));
    }
}
