/*
 * Opens the system notifications from the action bar's menu item. It checks two messages and one
 * formatted timestamp, and checks that a deleted entry stays gone after going back and opening the
 * screen again.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** System notifications from the action-bar item (stand-in data: sysnotifications.json). */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest
{
    private static MainActivity openNotifications()
    {
        MainActivity main = AppHost.loginAs("1001");
        shadowOf(main).clickMenuItem(R.id.action_newnotes);
        AppHost.idle();
        return main;
    }

    @Test
    public void systemNotificationsAreListedWithTheirDates() throws Exception
    {
        MainActivity main = openNotifications();
        String list = AppHost.texts(main.findViewById(R.id.notifications_recycler_view));
        assertTrue(list.contains("Tour 4711 Munich - Ulm has been assigned."));
        assertTrue(list.contains("Chamber 1 back in range."));
        // The expected text is built with the device's own date and time formats, so the check
        // holds under the locale the run uses; the US patterns only fix how the literals are
        // parsed.
        String date = android.text.format.DateFormat.getDateFormat(main)
                .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-05-05"));
        assertTrue(list.contains(date + " " + android.text.format.DateFormat.getTimeFormat(main)
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2024-05-05 18:12"))));
    }

    @Test
    public void aDeletedNotificationIsGoneAlsoAfterReopening()
    {
        MainActivity main = openNotifications();
        RecyclerView list = main.findViewById(R.id.notifications_recycler_view);
        // Child 1 is the second row on screen; its delete button removes that entry.
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        AppHost.idle();
        // Going back and opening the screen again through the menu item builds the list anew, so
        // the deletion must have been kept beyond the first list.
        main.onBackPressed();
        AppHost.idle();
        shadowOf(main).clickMenuItem(R.id.action_newnotes);
        AppHost.idle();
        String texts = AppHost.texts(main.findViewById(R.id.notifications_recycler_view));
        assertFalse(texts.contains("Chamber 1 back in range."));
        assertTrue(texts.contains("Tour 4711 Munich - Ulm has been assigned."));
    }
}
