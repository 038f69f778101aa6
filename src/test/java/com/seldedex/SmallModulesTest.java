/*
 * Calls several small native modules directly, as JavaScript would, and checks their effect on the
 * activity window or on the state recorded by the analytics libraries. The promise getters resolve
 * Strings, so booleans and colours come back as text. Window changes are posted to the main
 * thread, which is why each setter is followed by idle() before the window is read.
 */
package com.seldedex;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static com.seldedex.JsSide.*;
import static org.junit.Assert.*;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.facebook.react.bridge.ReadableMap;
import com.flurry.android.FlurryAgent;
import com.seldedex.analytics.*;
import com.seldedex.keepawake.KeepAwake;
import com.seldedex.statusbar.StatusBar;
import com.seldedex.uuid.UUIDHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SmallModulesTest {
    @Test
    public void uuidResolvesARandomVersion4Uuid() {
        MainActivity activity = start();
        Reply first = new Reply();
        Reply second = new Reply();
        module(activity, UUIDHelper.class).v4(first);
        module(activity, UUIDHelper.class).v4(second);
        // Both values must be version 4 and must differ; equal values would mean one UUID was
        // reused.
        assertEquals(4, UUID.fromString((String) first.resolved).version());
        assertNotEquals(first.resolved, second.resolved);
    }

    @Test
    public void keepAwakeSetsAndClearsTheScreenFlag() {
        MainActivity activity = start();
        KeepAwake keepAwake = module(activity, KeepAwake.class);
        // Runs true and then false so the flag is both set and cleared on the same window.
        for (boolean awake : new boolean[] {true, false}) {
            keepAwake.setKeepScreenOn(awake);
            idle();
            // The mask isolates the keep-screen-on bit from the window's other flags.
            assertEquals(awake, (activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON) != 0);
            Reply reply = new Reply();
            keepAwake.getKeepScreenOn(reply);
            // The getter resolves the state as the text "true" or "false".
            assertEquals(String.valueOf(awake), reply.resolved);
        }
    }

    @Test
    public void statusBarColourIsSetAndReported() {
        MainActivity activity = start();
        StatusBar statusBar = module(activity, StatusBar.class);
        statusBar.setColor("#3F51B5");
        idle();
        // The colour string parses to the ARGB int with an opaque FF alpha byte in front.
        assertEquals(0xFF3F51B5, activity.getWindow().getStatusBarColor());
        Reply reply = new Reply();
        statusBar.getStatusBarColor(reply);
        assertEquals("#3F51B5", reply.resolved);
        // An unparseable colour name throws to the caller instead of being passed on.
        assertThrows(IllegalArgumentException.class, () -> statusBar.setColor("indigo"));
    }

    @Test
    public void awsSubmitsEventWithAttributesAndMetrics() {
        AWSAnalytics aws = module(start(), AWSAnalytics.class);
        // A per-run app id from nanoTime keeps this test's manager separate, since getInstance is
        // looked up by app id.
        String app = "app" + System.nanoTime();
        ReadableMap init = map("cognito_id", "us-east-1:pool", "app_id", app, "region", "us-east-1");
        assertTrue(aws.init(init));
        assertTrue(aws.saveEvent(map("event", "play", "attributes", map("song", "A"), "metrics", map("secs", 12.5)), init));
        // An event with no event name is refused and never submitted, so exactly one event is
        // recorded.
        assertFalse(aws.saveEvent(map("attributes", map("song", "B")), init));
        var sent = MobileAnalyticsManager.getInstance(app).getEventClient().getSubmittedEvents();
        assertEquals(1, sent.size());
        assertEquals("play", sent.get(0).getEventType());
        assertEquals("A", sent.get(0).getAttribute("song"));
        // The secs metric of 12.5 must come back unchanged as a double.
        assertEquals(12.5, sent.get(0).getMetric("secs"), 0);
    }

    @Test
    public void flurryLogsEventsInASession() {
        FlurryAnalytics flurry = module(start(), FlurryAnalytics.class);
        String key = "K" + System.nanoTime();
        // Ends any session left over so the active check below proves that init started a new one.
        FlurryAgent.onEndSession(null);
        assertTrue(flurry.init(map("api_key", key)));
        assertTrue(FlurryAgent.isSessionActive());
        assertEquals(key, FlurryAgent.getApiKey());
        flurry.saveEvent(map("event", "open", "attributes", map("screen", "home")), null);
        var logged = FlurryAgent.getLoggedEvents();
        // The last logged event must pair the event name with its attributes as a plain string
        // map.
        assertEquals(Map.entry("open", Map.of("screen", "home")), logged.get(logged.size() - 1));
        flurry.stopSession();
        assertFalse(FlurryAgent.isSessionActive());
    }
}
