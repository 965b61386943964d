/*
 * Checks the tyre pressure view of trailer T1. Each axle is a child of the tpms container and
 * holds up to four tyre slots, whose texts give pressure and temperature. The tire helper maps a
 * 1-based axle and location onto that layout, and a tyre click opens a detail dialog.
 * TrailerFragmentTest.close runs after every test to tear the trailer view down.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tyres in the trailer view (stand-in data: tpms.json, trailer T1 with three axles). */
@RunWith(RobolectricTestRunner.class)
public class TPMSFragmentTest
{
    @After
    public void tearDown()
    {
        TrailerFragmentTest.close();
    }

    /** The tire view of that axle (1..) and location (1..4). */
    private static View tire(MainActivity main, int axle, int location)
    {
        ViewGroup axles = main.findViewById(R.id.tpms);
        // Location 1 maps to tire1 and location 4 to tire4. A location outside 1..4 throws on the
        // array index, and an axle beyond the child count throws on the null child.
        int[] slots = {R.id.tire1, R.id.tire2, R.id.tire3, R.id.tire4};
        return axles.getChildAt(axle - 1).findViewById(slots[location - 1]);
    }

    @Test
    public void theTyresShowPressureAndTemperaturePerAxle()
    {
        MainActivity main = TrailerFragmentTest.openTab(1);
        ViewGroup axles = main.findViewById(R.id.tpms);
        assertEquals(3, axles.getChildCount());
        // Each axle's text holds the axle label, then pressure, unit and temperature for each
        // shown tyre; axles 1 and 2 show two tyres each.
        assertEquals("Axle 1\n9.0\nbar\n+24 °C\n8.9\nbar\n+25 °C\n", AppHost.texts(axles.getChildAt(0)));
        assertEquals("Axle 2\n9.1\nbar\n+23 °C\n7.9\nbar\n+27 °C\n", AppHost.texts(axles.getChildAt(1)));
        // The set-pressure view starts with the configured value 9.0.
        assertTrue(AppHost.texts(main.findViewById(R.id.tpms_set_pressure_wrapper)).startsWith("9.0\n"));
    }

    /**
     * A tyre opens in detail; the dialog gets the number of axles (three: the small wheel position
     * image), also in landscape where the tyre view is turned.
     */
    @Test
    @Config(qualifiers = "land")
    public void aTyreOpensInDetail()
    {
        MainActivity main = TrailerFragmentTest.openTab(1);
        // The tyre at axle 3, location 4 is clicked, and its dialog is found by the fragment tag
        // "dialog".
        tire(main, 3, 4).findViewById(R.id.tire_wrapper).performClick();
        AppHost.idle();

        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        String details = AppHost.texts(dialog.findViewById(R.id.detail_text).getRootView());
        assertTrue(details.contains("6.8"));
        assertTrue(details.contains("+31 °C"));
        assertTrue(details.contains(main.getString(com.solmetor.lib_string_res.R.string.tpms_detail_leakage)));
        ImageView wheelPos = dialog.findViewById(R.id.wheelPos);
        // Three axles select the spare-indicator wheel position image, which is compared by the
        // resource id it was created from.
        assertEquals(R.drawable.trailer_wheel_position_spare_indicator, shadowOf(wheelPos.getDrawable()).getCreatedFromResId());
    }
}
