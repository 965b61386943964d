/*
 * Checks the system tests screen: the spinner lists the box's tests, the run button runs one test
 * or all of them and stays disabled until the run ends, and results land in a log list.
 * DevicesScreens.letPass advances time so that the polled results arrive. The log helper reads the
 * adapter's whole entry list because the RecyclerView only lays out the rows in view.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.adapter.SystemTestLogAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The box's system tests (stand-in data: systemtests.json; CAN fails, BUZZER needs the driver). */
@RunWith(RobolectricTestRunner.class)
public class SystemTestsFragmentTest
{
    /**
     * Logs in as driver 1001 and shows a new SystemTestsFragment through DevicesScreens.
     */
    private static MainActivity openSystemTests()
    {
        MainActivity main = AppHost.loginAs("1001");
        DevicesScreens.show(main, SystemTestsFragment.newInstance());
        return main;
    }

    /** All lines of the log, also those scrolled off. */
    private static String log(MainActivity main)
    {
        RecyclerView log = main.findViewById(R.id.test_log);
        // Entries are joined with newlines, so contains() can match one whole log line.
        return String.join("\n", ((SystemTestLogAdapter) log.getAdapter()).getLogEntries());
    }

    @Test
    public void theTestsAreListedAndAllAreRun()
    {
        MainActivity main = openSystemTests();
        Spinner tests = main.findViewById(R.id.spinner_tests);
        // Five entries with GPS at position 1 and BUZZER at 4. With the spinner left at position
        // 0, clicking run runs every test, as the log lines for GPS, CAN and BUZZER show.
        assertEquals(5, tests.getAdapter().getCount());
        assertEquals("GPS", tests.getAdapter().getItem(1));
        assertEquals("BUZZER", tests.getAdapter().getItem(4));

        main.findViewById(R.id.btn_run_tests).performClick();
        // The button is disabled right after the click, before any time passes, and is enabled
        // again only once the run has finished.
        assertFalse(main.findViewById(R.id.btn_run_tests).isEnabled());
        DevicesScreens.letPass(30);
        assertTrue(log(main).contains("Test:GPS - Result:OK"));
        assertTrue(log(main).contains("CAN: no frames received within 10 s"));
        assertTrue(log(main).contains("Test:CAN - Result:FAILED"));
        // the newest line is in view
        assertTrue(AppHost.texts(main.findViewById(R.id.test_log)).contains("Test:BUZZER - Result:OK"));
        // After the run, a failed test's spinner entry carries its result, padded after the name.
        assertEquals("CAN   FAILED", tests.getAdapter().getItem(3));
        assertTrue(main.findViewById(R.id.btn_run_tests).isEnabled());
    }

    @Test
    public void aTestThatNeedsTheDriverIsStartedFromItsDialog()
    {
        MainActivity main = openSystemTests();
        ((Spinner) main.findViewById(R.id.spinner_tests)).setSelection(4);
        AppHost.idle();
        // Position 4 is BUZZER, which needs the driver, so the run click opens a dialog; the test
        // starts only after the dialog's start button is clicked.
        main.findViewById(R.id.btn_run_tests).performClick();
        AppHost.idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog-shipment-details");
        assertTrue(AppHost.texts(dialog.getDialog().getWindow().getDecorView()).contains("Stand next to the box."));

        dialog.getDialog().findViewById(R.id.start).performClick();
        DevicesScreens.letPass(30);
        assertTrue(log(main).contains("Test:BUZZER - Result:OK"));
    }

    @Test
    public void theChosenTestStaysChosenAfterThePoll()
    {
        MainActivity main = openSystemTests();
        Spinner tests = main.findViewById(R.id.spinner_tests);
        // Position 3 is CAN; after 30 s of polling, the selection must still be position 3 and the
        // description must still be CAN's.
        tests.setSelection(3);
        AppHost.idle();
        DevicesScreens.letPass(30);
        assertEquals(3, tests.getSelectedItemPosition());
        assertEquals("Checks that the vehicle bus sends data.",
                ((TextView) main.findViewById(R.id.selected_test_description)).getText().toString());
    }
}
