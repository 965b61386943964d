/*
 * Tests TruckboxFirewallUnlocker.configureBoxRouting against LocalUpdateServer as the box, whose
 * boxRoute field is preset and then read back. The box address comes from the TruckboxAddress
 * preference, and the server is stopped in finally.
 */
package com.zendazo.remoteupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import eu.ralvara.stubs.update.LocalUpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The truck box's update route list is read and, when a host is missing, written. */
@RunWith(RobolectricTestRunner.class)
public class TruckboxFirewallUnlockerTest {

    @Test
    public void missingHostIsAddedToTheBoxRouteList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalUpdateServer box = new LocalUpdateServer();
        try {
            // Preset to another host, so the requested one is missing from the list.
            box.boxRoute = "other.example";
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("TruckboxAddress", box.address()).commit();

            // The host is passed in mixed case but stored in lowercase, so the name is lowercased
            // before it is written.
            assertTrue(TruckboxFirewallUnlocker.configureBoxRouting(app, Collections.singletonList("Updates.Example")));
            assertEquals("updates.example", box.boxRoute);

            // already in the list: read only, nothing written
            assertTrue(TruckboxFirewallUnlocker.configureBoxRouting(app, Collections.singletonList("updates.example")));
            // Counted over both calls: the first call wrote once, and the second call only read.
            assertEquals(1, Collections.frequency(box.requests, "POST /config/ConfigDB"));
        } finally {
            box.stop();
        }
    }
}
