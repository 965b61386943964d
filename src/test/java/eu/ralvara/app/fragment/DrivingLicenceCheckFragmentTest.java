/*
 * Checks the driving licence check end to end. The test enables NFC before login, opens the check
 * from its recent event row and expects the overdue text. It then enables the adapter, presses the
 * check button and dispatches a tag, after which the next-check text must appear. Both texts are
 * compared by prefix, so the date the screen fills in does not matter.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The licence check opens from its recent event (type 11) and checks the tag of the licence held
 * to the device (stand-in data: licencechecks.json, dateNextDLCheck in drivers.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DrivingLicenceCheckFragmentTest
{
    private static String state(MainActivity main)
    {
        return ((TextView) main.findViewById(R.id.status)).getText().toString();
    }

    @Test
    public void theCheckRunsAndShowsItsResult()
    {
        // a device with NFC; the app asks for its adapter first at login
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // The system feature and the hardware flag are both set, because the adapter is first
        // requested at login.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        MainActivity main = AppHost.loginAs("1001");
        String title = main.getString(com.solmetor.lib_string_res.R.string.title_driving_licence_check);
        RecyclerView events = main.findViewById(R.id.recent_events);
        View row = null;
        // Searches the recent events by the check's title; if several rows match, the last one is
        // used.
        for (int i = 0; i < events.getChildCount(); i++)
        {
            if (AppHost.texts(events.getChildAt(i)).contains(title))
            {
                row = events.getChildAt(i);
            }
        }
        if (row == null)
        {
            // fail throws, so row is non-null after this check.
            fail("no licence check event");
        }
        row.performClick();
        AppHost.idle();
        // Formatting with an empty argument leaves the fixed part of the overdue text; the prefix
        // check assumes that part comes before the argument.
        String overdue = main.getString(com.solmetor.lib_string_res.R.string.dlc_check_overdue, "");
        assertTrue(state(main).startsWith(overdue));

        // The adapter must be enabled before the check button is pressed.
        shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(true);
        main.findViewById(R.id.button_driving_licence_check).performClick();
        // A mock tag carrying the given id bytes, with no technologies or extras.
        Tag licence = Tag.createMockTag(new byte[] {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0x80},
                new int[0], new Bundle[0], 0L);
        // Delivers the tag to the app as if a licence had been held to the device.
        shadowOf(NfcAdapter.getDefaultAdapter(main)).dispatchTagDiscovered(licence);
        AppHost.idle();
        String next = main.getString(com.solmetor.lib_string_res.R.string.dlc_next_check, "");
        assertTrue(state(main).startsWith(next));
    }
}
