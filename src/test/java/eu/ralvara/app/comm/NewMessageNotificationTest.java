/*
 * Checks the path from a message pushed by broadcast to a notification and back into the app.
 * After login, an incoming-message broadcast must raise exactly one notification on channel "0".
 * Replaying its content intent must open a MainActivity that lists the message text. The device
 * model and the last chat partner are set before login, so the app sees them from its start.
 */
package eu.ralvara.app.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.stubs.proxy.MessagesArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** A new message pushed by the stand-in, on a Fleetboard hub (Build.MODEL "TOMTOM HUB"). */
@RunWith(RobolectricTestRunner.class)
public class NewMessageNotificationTest
{
    @Test
    public void aNewMessageRaisesANotificationWhoseTapOpensTheMessages()
    {
        // Set before loginAs, so the app's device check sees this model from the first screen on.
        ShadowBuild.setModel("TOMTOM HUB");
        // the last chat was with another partner than the new message's
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("last.chat.partner.id", "P2").apply();
        AppHost.loginAs("1001");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MessagesArea.ACTION_INCOMING)
                .putExtra("kind", "message").putExtra("json", "{\"partnerId\":\"P1\",\"text\":\"Load ready at ramp 2.\"}"));
        // The idle delivers the broadcast to its receiver and runs the notification code it
        // triggers.
        AppHost.idle();

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // from API 26 a notification shows only on a channel that exists
        assertNotNull(manager.getNotificationChannel("0"));
        // Exactly one notification is allowed, so a repeated delivery or an extra summary
        // notification fails here.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("0", notification.getChannelId());

        // getSavedIntent returns the Intent the PendingIntent was made from, which is then started
        // by hand as a tap would start it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppHost.idle();
        assertTrue(AppHost.texts(main.findViewById(R.id.messages)).contains("Load ready at ramp 2."));
    }
}
