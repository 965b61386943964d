/*
 * Checks the strap sensor screen opened from the dashboard card: the listed sensors and the
 * alarmed ones with their counts, a sensor's detail dialog, the alarm switch, the screen without
 * Bluetooth, and the path through the permission request. bluetoothReady prepares the phone's side
 * through Robolectric shadows. Each test sets that state before openIGurts opens the screen, and
 * withoutBluetoothOnlyTheReasonIsShown leaves it out entirely. A sensor update can also come in
 * through EventBus as an IGurtUpdateEvent while the screen is open.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Switch;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.event.IGurtUpdateEvent;
import eu.ralvara.common.model.IGurt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The strap sensors from the dashboard's card (stand-in data: igurts.json, one strap in alarm). */
@RunWith(RobolectricTestRunner.class)
public class IGurtFragmentTest
{
    /** The phone's part: Bluetooth LE present and on, the permissions granted. */
    private static void bluetoothReady()
    {
        Application app = RuntimeEnvironment.getApplication();
        // theSensorsShowOnceTheUserGrantsWhatIsAsked sets only the adapter and the feature, and
        // leaves these three grants to the request path.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    private static MainActivity openIGurts()
    {
        MainActivity main = AppHost.loginAs("1001");
        DevicesScreens.clickCard(main, com.solmetor.lib_string_res.R.string.igurt_label);
        return main;
    }

    @Test
    public void theSensorsAreShownAndOneOpensInDetail()
    {
        bluetoothReady();
        MainActivity main = openIGurts();
        assertTrue(AppHost.texts(main.findViewById(R.id.grid_layout)).contains("IG-000341"));
        assertTrue(AppHost.texts(main.findViewById(R.id.grid_layout_alarms)).contains("IG-000342"));
        // The space after the 3 keeps a count such as 30 from passing as 3.
        assertTrue(AppHost.texts(main.findViewById(R.id.label_number_igurts_active)).startsWith("3 "));
        assertTrue(AppHost.texts(main.findViewById(R.id.label_number_igurt_alarms)).startsWith("1"));

        RecyclerView alarms = main.findViewById(R.id.grid_layout_alarms);
        alarms.getChildAt(0).performClick();
        AppHost.idle();
        // If tapping the alarm row opened no dialog, the lookup returns null and the next line
        // fails.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        String details = AppHost.texts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(details.contains(main.getString(com.solmetor.lib_string_res.R.string.igurt_label_alarm)));
        assertTrue(details.contains("400 daN"));
        assertTrue(details.contains("38 %"));
        assertTrue(details.contains("64%"));
    }

    @Test
    public void theAlarmsAreSwitchedOffAndOn()
    {
        bluetoothReady();
        MainActivity main = openIGurts();
        Switch alarms = main.findViewById(R.id.toggleBtn);
        // The switch starts checked, so the first click turns the alarms off and the second turns
        // them back on; each state is read only after DevicesScreens.letPass(30).
        assertTrue(alarms.isChecked());

        alarms.performClick();
        DevicesScreens.letPass(30);
        assertFalse(alarms.isChecked());

        alarms.performClick();
        DevicesScreens.letPass(30);
        assertTrue(alarms.isChecked());
    }

    @Test
    public void withoutBluetoothOnlyTheReasonIsShown()
    {
        MainActivity main = openIGurts();
        assertTrue(AppHost.texts(main.findViewById(R.id.igurt_general_error_wrapper))
                .contains(main.getString(com.solmetor.lib_string_res.R.string.igurt_noperm)));
        // Not VISIBLE covers both GONE and INVISIBLE, so either way of hiding the list passes.
        assertTrue(main.findViewById(R.id.grid_layout).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aSensorWithoutAReadingTimeOpensInDetail()
    {
        bluetoothReady();
        MainActivity main = openIGurts();
        // the unit passes on a sensor that has not yet sent the time of its reading
        EventBus.getDefault().post(new IGurtUpdateEvent(new Gson().fromJson("{\"id\": \"IG-000343\", \"btAdr\": \"C4:4F:33:00:03:43\", "
                + "\"alarmActive\": false, \"targetTension\": 350, \"actualTension\": 351, \"battery\": 91, \"signalStrength\": 60}", IGurt.class)));
        // The posted JSON has no time field, and the screen must still build a row and a dialog
        // for that sensor.
        AppHost.idle();

        RecyclerView all = main.findViewById(R.id.grid_layout);
        // Only laid-out children are searched, and every matching row is clicked; if none matches,
        // the dialog lookup below returns null and the test fails.
        for (int i = 0; i < all.getChildCount(); i++)
        {
            if (AppHost.texts(all.getChildAt(i)).contains("IG-000343"))
            {
                all.getChildAt(i).performClick();
            }
        }
        AppHost.idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        // 91% comes from the battery field of the posted JSON, so the dialog shows the updated
        // sensor.
        assertTrue(AppHost.texts(dialog.getDialog().getWindow().getDecorView()).contains("91%"));
    }

    @Test
    public void theSensorsShowOnceTheUserGrantsWhatIsAsked()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        MainActivity main = openIGurts();
        // With no permissions granted the list stays hidden, so the list that shows later comes
        // from the grant below.
        assertTrue(main.findViewById(R.id.grid_layout).getVisibility() != View.VISIBLE);

        // the user allows what the screen asks for
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Exactly the requested permissions are granted, so the shadow app reports them as held
        // when the screen checks again.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted; three requested permissions give {0, 0, 0}.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        DevicesScreens.letPass(30);

        assertTrue(AppHost.texts(main.findViewById(R.id.grid_layout)).contains("IG-000341"));
    }
}
