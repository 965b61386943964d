package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tail lift from the dashboard's card (stand-in data: liftdata.json, a locked Bär lift). */
@RunWith(RobolectricTestRunner.class)
public class TailLiftFragmentTest
{
    private static String label(MainActivity main)
    {
        // The label shows the action a tap would take, so a locked lift reads as unlock.
        return ((TextView) main.findViewById(R.id.lock_tail_lift_label)).getText().toString();
    }

    @Test
    public void theLiftsDataIsShownAndTheLockedLiftIsUnlocked()
    {
        MainActivity main = AppHost.loginAs("1001");
        DevicesScreens.clickCard(main, com.solmetor.lib_string_res.R.string.tail_lift_title);
        String data = AppHost.texts(main.findViewById(R.id.content));
        assertTrue(data.contains(main.getString(com.solmetor.lib_string_res.R.string.tail_lift_manufacturer_baer)));
        assertTrue(data.contains(main.getString(com.solmetor.lib_string_res.R.string.tail_position_driving)));
        assertTrue(data.contains(main.getString(com.solmetor.lib_string_res.R.string.tail_class_columnlift)));
        assertTrue(data.contains("BL-2019-004711"));
        assertTrue(data.contains("31.03.2030"));
        assertTrue(data.contains(main.getString(com.solmetor.lib_string_res.R.string.tail_control_locked)));
        assertEquals(main.getString(com.solmetor.lib_string_res.R.string.tail_lift_unlock), label(main));

        // The tap sends the unlock, and letting 30 s pass covers the wait before the new state is
        // asked for.
        main.findViewById(R.id.lock_tail_lift_wrapper).performClick();
        DevicesScreens.letPass(30);
        data = AppHost.texts(main.findViewById(R.id.content));
        assertTrue(data.contains(main.getString(com.solmetor.lib_string_res.R.string.tail_control_unlocked)));
        assertEquals(main.getString(com.solmetor.lib_string_res.R.string.tail_lift_lock), label(main));
    }

    @Test
    public void aTappedToggleIgnoresTapsAndAsksForTheNewStateSoon()
    {
        MainActivity main = AppHost.loginAs("1001");
        DevicesScreens.clickCard(main, com.solmetor.lib_string_res.R.string.tail_lift_title);
        View toggle = main.findViewById(R.id.lock_tail_lift_wrapper);
        toggle.performClick();
        // Right after the tap the toggle has no click listener, so further taps do nothing.
        assertFalse(toggle.hasOnClickListeners());
        // asked again after 3 s, not after the lift's own 30 s
        DevicesScreens.letPass(4);
        // 4 s is past the 3 s wait but short of 30 s, so the lock label already shows the state
        // that was asked for early.
        assertEquals(main.getString(com.solmetor.lib_string_res.R.string.tail_lift_lock), label(main));
    }
}
