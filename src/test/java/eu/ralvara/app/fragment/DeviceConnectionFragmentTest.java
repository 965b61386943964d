/*
 * Lists the units in range on the connection screen, connects one by confirming its dialog, and
 * checks that the current-unit panel then shows it as connected.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Finding and connecting units (stand-in data: devices.json, three units in range). */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionFragmentTest
{
    @Test
    public void theUnitsInRangeAreListedAndOneIsConnected()
    {
        MainActivity main = AppHost.loginAs("1001");
        DevicesScreens.show(main, DeviceConnectionFragment.newInstance(main));
        RecyclerView list = main.findViewById(R.id.device_list);
        String devices = AppHost.texts(list);
        assertTrue(devices.contains("HH-RV 101"));
        assertTrue(devices.contains("HH-RV 102"));
        assertTrue(devices.contains("Reefer 1"));
        // Before any connection the current-unit panel is hidden.
        assertFalse(main.findViewById(R.id.curdev_wrapper).isShown());

        // Rows are matched by name, and only the row of HH-RV 102 has its action button clicked.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            View row = list.getChildAt(i);
            if (AppHost.texts(row).contains("HH-RV 102"))
            {
                row.findViewById(R.id.action_button).performClick();
            }
        }
        AppHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three seconds let the screen's polling bring back the new connection state.
        DevicesScreens.letPass(3);

        String current = AppHost.texts(main.findViewById(R.id.curdev_wrapper));
        assertTrue(current.contains("HH-RV 102"));
        // The panel shows the unit name, a second identifier and the connected-state text.
        assertTrue(current.contains("GWPRO-4712"));
        assertTrue(current.contains(main.getString(R.string.devconnstate_connected)));
    }
}
