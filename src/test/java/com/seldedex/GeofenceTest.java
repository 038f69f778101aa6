/*
 * Takes the geofence native module through one region's life: init with a base URL on a loopback
 * server, register a region, start monitoring, then move the simulated device in and out. Each
 * transition is expected as a PUT to the base URL plus the region uuid, with a JSON body starting
 * with last_entry or last_exit. After cleanup, a further move must send nothing.
 */
package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.location.LocationServices;
import com.seldedex.geofence.GeofenceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    /**
     * Sets the simulated location, then runs work posted to the main looper so the transition is
     * handled before the server is checked.
     */
    private static void move(Context app, double lat, double lng) {
        LocationServices.GeofencingApi.setDeviceLocation(app, lat, lng);
        JsSide.idle();
    }

    @Test
    public void enteringAndLeavingPutsToRegionUrlUntilCleanup() throws Exception {
        MainActivity activity = JsSide.start();
        Context app = activity.getApplicationContext();
        GeofenceModule geo = JsSide.module(activity, GeofenceModule.class);
        JsSide.Reply init = new JsSide.Reply(), bad = new JsSide.Reply(), set = new JsSide.Reply(),
                start = new JsSide.Reply(), clean = new JsSide.Reply();
        try (JsSide.Server server = new JsSide.Server(200, "")) {
            geo.init(server.url("/regions/"), init);
            // A non-numeric latitude is rejected and must not prevent the valid region that
            // follows from being set.
            geo.setLocation(JsSide.map("latitude", "north", "longitude", "4", "radius", 100, "uuid", "g0"), bad);
            geo.setLocation(JsSide.map("latitude", "52", "longitude", "4", "radius", 100, "uuid", "g1"), set);
            geo.startMonitoringForRegions(start);
            assertEquals("true", init.resolved);
            assertNotNull(bad.rejected);
            assertEquals("true", set.resolved);
            assertEquals("true", start.resolved);

            move(app, 52, 4);
            List<String> requests = server.await(1);
            assertTrue(requests.get(0), requests.get(0).startsWith("PUT /regions/g1 {\"last_entry\":\""));
            // 0.01 degrees of latitude is roughly 1.1 km, far outside the 100 m radius, so this
            // move counts as leaving.
            move(app, 52.01, 4);
            server.await(2);
            assertTrue(requests.get(1), requests.get(1).startsWith("PUT /regions/g1 {\"last_exit\":\""));

            geo.cleanup(clean);
            assertEquals("true", clean.resolved);
            move(app, 52, 4);
            // No request is expected here, so a fixed sleep gives any stray PUT time to arrive
            // before the count is checked.
            Thread.sleep(300);
            assertEquals(2, requests.size());
        }
    }
}
