/*
 * Checks which drawable getDLCButtonIconAndText returns for the date of the next licence check,
 * using the Robolectric application context and a throw-away StringBuilder for the text. No date
 * and a date one day in the past give the alarm icon, seven days ahead gives the warning icon, and
 * thirty days ahead gives the ok icon.
 */
package eu.ralvara.app.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import eu.ralvara.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The licence check's icon follows how soon the next check is due. */
@RunWith(RobolectricTestRunner.class)
public class DrivingLicenceCheckHelperTest
{
    private static int icon(Date next)
    {
        Context context = RuntimeEnvironment.getApplication();
        return DrivingLicenceCheckHelper.getDLCButtonIconAndText(next, context, new StringBuilder());
    }

    @Test
    public void theIconFollowsTheDateOfTheNextCheck()
    {
        long day = 24L * 60 * 60 * 1000;
        // The dates are relative to the real clock, so the test holds on any day as long as the
        // helper's switch from warning to ok lies between 7 and 30 days ahead.
        long now = System.currentTimeMillis();
        assertEquals(R.drawable.ic_driving_licence_check_alarm, icon(null));
        assertEquals(R.drawable.ic_driving_licence_check_alarm, icon(new Date(now - day)));
        assertEquals(R.drawable.ic_driving_licence_check_warning, icon(new Date(now + 7 * day)));
        assertEquals(R.drawable.ic_driving_licence_check_ok, icon(new Date(now + 30 * day)));
    }
}
