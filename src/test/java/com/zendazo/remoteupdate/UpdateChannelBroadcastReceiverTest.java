/*
 * Tests the channel broadcasts. The receiver is registered for the REQ and SEND actions, and each
 * reply is a RES broadcast with the channel in intent_extra_update_channel. lastAnswer scans the
 * recorded broadcasts from newest to oldest, so each assert sees the reply to the latest request.
 */
package com.zendazo.remoteupdate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The fleet app asks for (REQ) and sets (SEND) the update channel; the updater answers (RES). */
@RunWith(RobolectricTestRunner.class)
public class UpdateChannelBroadcastReceiverTest {

    private String lastAnswer(Application app) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Returns null when no RES broadcast has been sent.
        for (int i = sent.size() - 1; i >= 0; i--)
            if ("com.zendazo.action.updater.RES".equals(sent.get(i).getAction()))
                return sent.get(i).getStringExtra("intent_extra_update_channel");
        return null;
    }

    @Test
    public void channelRequestAndSetAreAnswered() {
        Application app = RuntimeEnvironment.getApplication();
        // stands in for the manifest's <receiver> until the lead merges it
        IntentFilter filter = new IntentFilter("com.zendazo.action.updater.REQ");
        filter.addAction("com.zendazo.action.updater.SEND");
        // Registered in code for both actions, so the broadcasts in this test reach it.
        app.registerReceiver(new UpdateChannelBroadcastReceiver(), filter);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UpdateChannel", "stable").commit();

        // Idling delivers the request and its reply. REQ replies with the channel stored in
        // preferences.
        app.sendBroadcast(new Intent("com.zendazo.action.updater.REQ"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stable", lastAnswer(app));

        // SEND stores the given channel in UpdateChannel and replies with it, so both asserts
        // check the same value.
        app.sendBroadcast(new Intent("com.zendazo.action.updater.SEND").putExtra("intent_extra_update_channel", "beta"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("beta", lastAnswer(app));
        assertEquals("beta", PreferenceManager.getDefaultSharedPreferences(app).getString("UpdateChannel", ""));
    }
}
