/*
 * Feeds push payloads to the listener service as start intents and checks where each one lands: a
 * notification, the pending-message queue, or an event sent to JavaScript through a running
 * activity. The static MainApplication.applicationOnPause flag is set and cleared inside the one
 * test that uses it. Other tests cover the queue being re-sent on each resume until it is reset,
 * and the GCM module's token, notification channel and launch constant.
 */
package com.seldedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.seldedex.gcm.BBDGcmListenerService;
import com.seldedex.gcm.BBDGcmModule;
import com.seldedex.lifecycle.ReceivedMessages;
import com.seldedex.utils.PendingMessagesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Extras come as key, value pairs, so the count must be even. Each call creates the service
     * and starts it once, standing in for one delivered push.
     */
    private static void push(String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(BBDGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getAllNotifications();
    }

    @Test
    public void backgroundPushPostsNotificationAndKeepsUuidPending() {
        MainApplication.applicationOnPause = "true";
        push("content-available", "1", "db_url", "d");
        assertTrue(notifications().isEmpty());
        // A silent push with a db_url posts no notification and queues nothing, so the stored list
        // stays null rather than empty.
        assertNull(PendingMessagesUtil.getMessages(MainApplication.mContext));

        push("message", "hi", "title", "T", "message_uuid", "u1");
        // The notification's content intent is a PendingIntent; its saved intent is what a tap
        // would start.
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("hi", open.getStringExtra("message"));
        assertEquals("u1", open.getStringExtra("message_uuid"));
        MainApplication.applicationOnPause = null;
        push("message", "yo", "message_uuid", "u2");
        assertEquals(2, notifications().size());
        // Pending uuids are stored as a JSON array string in arrival order, here u1 then u2.
        assertEquals("[\"u1\",\"u2\"]", PendingMessagesUtil.getMessages(MainApplication.mContext));
    }

    @Test
    public void foregroundPushReachesJavaScript() {
        ActivityController<MainActivity> controller = JsSide.launch(new Intent());
        ReactContext context = JsSide.reactContext(controller.get());

        push("message", "hi", "message_uuid", "u1");
        // The push starts an activity instead of posting a notification; handing that intent to
        // the running activity as a new intent is how it reaches JavaScript.
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ReadableMap message = JsSide.last(context, "gcm_message_received");
        assertEquals("hi", message.getString("message"));
        assertEquals("u1", message.getString("message_uuid"));
        assertFalse(message.getBoolean("background"));
        assertTrue(notifications().isEmpty());

        push("content-available", "1", "db_url", "http://db");
        controller.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A silent push reaches JavaScript as a silent_push event that carries db_url.
        assertEquals("http://db", JsSide.last(context, "silent_push").getString("db_url"));
    }

    @Test
    public void pendingMessagesAreSentUntilReset() {
        ActivityController<MainActivity> controller = JsSide.launch(new Intent());
        ReactContext context = JsSide.reactContext(controller.get());
        ReceivedMessages module = context.getNativeModule(ReceivedMessages.class);
        module.checkForPending();
        // With nothing queued, checkForPending emits no event.
        assertNull(JsSide.last(context, "fetch_pending_messages"));

        push("message", "a", "message_uuid", "a");
        push("message", "b", "message_uuid", "b");
        module.checkForPending();
        assertEquals("[\"a\",\"b\"]", JsSide.last(context, "fetch_pending_messages").getString("pending_messages"));
        controller.pause().resume();
        // The resume sends the same queue again, so there are now two events.
        assertEquals(2, JsSide.events(context, "fetch_pending_messages").size());

        module.resetPending();
        module.checkForPending();
        controller.pause().resume();
        // After the reset, neither the check nor the resume emits anything, so the count stays at
        // 2.
        assertEquals(2, JsSide.events(context, "fetch_pending_messages").size());
    }

    @Test
    public void gcmModuleGivesTokenChannelAndLaunchNotification() {
        MainActivity activity = JsSide.launch(new Intent().putExtra("message_uuid", "u9")).get();
        BBDGcmModule gcm = JsSide.module(activity, BBDGcmModule.class);
        assertEquals("u9", gcm.getConstants().get("launchNotification"));

        JsSide.Reply first = new JsSide.Reply();
        JsSide.Reply second = new JsSide.Reply();
        gcm.getGcmToken(first);
        // Two calls must resolve to the same non-empty push_token.
        gcm.getGcmToken(second);
        String token = ((ReadableMap) first.resolved).getString("push_token");
        assertFalse(token.isEmpty());
        assertEquals(token, ((ReadableMap) second.resolved).getString("push_token"));

        gcm.createNotificationChannel();
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("messages"));
    }
}
