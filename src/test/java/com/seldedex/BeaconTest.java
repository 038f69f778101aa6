/*
 * End-to-end test of beacon monitoring against a local test server. The test expects
 * startMonitoring to register exactly one region from the JSON info. Entering that region should
 * fetch the region's messages and post one notification per message, each opening MainActivity
 * with the message and its uuid. stopMonitoring should then leave no bound consumer, no monitored
 * regions and no stored info.
 */
package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.seldedex.beacon.BeaconApi;
import com.seldedex.beacon.BeaconModule;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    private static final String DEVICE = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    @Test
    public void enteringARegionPostsANotificationPerMessageUntilStopped() throws Exception {
        MainActivity activity = JsSide.start();
        Context app = activity.getApplicationContext();
        // Declares Bluetooth LE present in the simulated package manager before monitoring starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BeaconModule beacons = JsSide.module(activity, BeaconModule.class);
        try (JsSide.Server server = new JsSide.Server(200,
                "[{\"title\":\"Hi\",\"uuid\":\"m1\"},{\"title\":\"Yo\",\"uuid\":\"m2\"}]")) {
            // The url ends in /beacons/, so appending the region uuid r1 gives the GET /beacons/r1
            // request checked below.
            beacons.startMonitoring("{\"url\":\"" + server.url("/beacons/") + "\",\"beacons\":[{\"uuid\":\"r1\","
                    + "\"device_uuid\":\"" + DEVICE + "\",\"major\":\"1\",\"minor\":\"2\"}]}");
            // Runs the queued broadcast so the receiver sets up monitoring.
            JsSide.idle();
            BeaconManager manager = BeaconManager.getInstanceForApplication(app);
            Region region = manager.getMonitoredRegions().iterator().next();
            assertEquals("r1", region.getUniqueId());
            // Region identifiers come from device_uuid, major and minor in that order, while the
            // beacon's uuid becomes the region's unique id.
            assertEquals(Arrays.asList(Identifier.parse(DEVICE), Identifier.parse("1"), Identifier.parse("2")),
                    region.getIdentifiers());

            ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(
                    Context.NOTIFICATION_SERVICE));
            // Holding the server's reply shows that no notification is posted before the messages
            // have arrived.
            server.hold = new CountDownLatch(1);
            // Calls the registered notifier directly to simulate the device entering the region.
            manager.getMonitoringNotifiers().iterator().next().didEnterRegion(region);
            assertEquals(0, notifications.size());
            server.hold.countDown();
            // The recorded request line, trailing space included, shows the url built from the
            // base plus the region id.
            assertEquals("GET /beacons/r1 ", server.await(1).get(0));
            // Notifications are posted off the test thread, so the test polls up to 500 times at
            // 10 ms intervals until both appear.
            for (int i = 0; i < 500 && notifications.size() < 2; i++) {
                Thread.sleep(10);
            }
            List<Notification> posted = notifications.getAllNotifications();
            assertEquals(2, posted.size());
            // Notification order follows the server's array: the first carries Hi and m1, the
            // second Yo and m2.
            for (int i = 0; i < 2; i++) {
                Intent opens = shadowOf(posted.get(i).contentIntent).getSavedIntent();
                assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
                assertEquals(i == 0 ? "Hi" : "Yo", opens.getStringExtra("message"));
                assertEquals("m" + (i + 1), opens.getStringExtra("message_uuid"));
            }
        } finally {
            // Runs in finally, so a failed assertion still leaves no monitoring behind for later
            // tests.
            beacons.stopMonitoring();
        }
        assertFalse(BeaconManager.getInstanceForApplication(app).isAnyConsumerBound());
        assertTrue(BeaconManager.getInstanceForApplication(app).getMonitoredRegions().isEmpty());
        assertNull(BeaconApi.getBeaconsForMonitoring());
    }
}
