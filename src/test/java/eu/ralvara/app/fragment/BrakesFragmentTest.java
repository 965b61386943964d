package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Brake pad wear in the trailer view (stand-in data: brakes.json). */
@RunWith(RobolectricTestRunner.class)
public class BrakesFragmentTest
{
    @After
    public void tearDown()
    {
        TrailerFragmentTest.close();
    }

    @Test
    public void theBrakePadWearShowsPerAxle()
    {
        MainActivity main = TrailerFragmentTest.openTab(2);
        ViewGroup axles = main.findViewById(R.id.brakes);
        assertEquals(3, axles.getChildCount());
        assertEquals("Axle 1\n80 %\n75 %\n", AppHost.texts(axles.getChildAt(0)));
        assertEquals("Axle 3\n8 %\n60 %\n", AppHost.texts(axles.getChildAt(2)));

        axles.getChildAt(2).findViewById(R.id.bbv_brake1).performClick();
        AppHost.idle();
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        String details = AppHost.texts(dialog.findViewById(R.id.detail_text).getRootView());
        assertTrue(details.contains(main.getString(com.solmetor.lib_string_res.R.string.bbv_detail_remaining_crit)));
    }
}
