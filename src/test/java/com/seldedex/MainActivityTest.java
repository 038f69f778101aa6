/*
 * Starts the main activity under Robolectric and checks what it sets up for React: the JS module
 * name and native modules, font-scale clamping, the overlay-permission gate, the choice of
 * JavaScript bundle as the source, and how lifecycle, keys and intents reach JavaScript as events.
 * Bundle choices are made through the BundleManagement module and checked on a fresh start.
 * Helpers read the React source URL and look up the bundle module in the activity's React context.
 */
package com.seldedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReadableMap;
import com.seldedex.bundle.BundleManagement;
import com.seldedex.utils.PendingMessagesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static String source(MainActivity a) {
        return JsSide.rootView(a).getReactInstanceManager().getSourceUrl();
    }

    private static BundleManagement bundles(MainActivity a) {
        return JsSide.module(a, BundleManagement.class);
    }

    @Test
    public void startShowsSeldedexWithAllPackagesAndClampsLargeFonts() {
        // The scale is set before start so the activity sees it on creation; anything above 1 must
        // come out as 1.0.
        RuntimeEnvironment.setFontScale(1.3f);
        MainActivity activity = JsSide.start();
        assertEquals("seldedex", JsSide.rootView(activity).getJSModuleName());
        List<String> names = new ArrayList<>();
        for (NativeModule m : JsSide.reactContext(activity).getNativeModules()) {
            names.add(m.getName());
        }
        assertTrue(names.containsAll(List.of("ReceivedMessages", "BundleManagement", "Geofence", "BbPermissions", "uuid")));
        assertEquals(1.0f, activity.getResources().getConfiguration().fontScale, 0);
        // smaller scales are left alone
        RuntimeEnvironment.setFontScale(0.85f);
        assertEquals(0.85f, JsSide.start().getResources().getConfiguration().fontScale, 0);
    }

    @Test
    public void overlayDialogLeadsToSettingThenLoadsOnceGranted() {
        // With overlays refused, the activity shows a dialog instead of the React view, so the
        // content view has no children.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button must start the overlay-permission settings screen for the app's
        // package, for a result.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JsSide.idle();
        Intent setting = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.getAction());
        assertEquals("package:com.obvavik.flagstaff", setting.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        // Coming back from that screen with the permission now granted makes the activity load
        // React in place, without a new start.
        shadowOf(activity).receiveResult(setting, 0, null);
        assertEquals("seldedex", JsSide.rootView(activity).getJSModuleName());
    }

    @Test
    public void backWithoutReactFinishes() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no React view loaded, back finishes the activity directly.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bundleChoiceAtStart() {
        MainActivity a = JsSide.start();
        String asset = "assets://main.android.jsbundle";
        // Downloaded bundles sit in version-named folders under the app's private bundles
        // directory, each holding main.android.jsbundle.
        String dir = a.getDir("bundles", 0) + "/";
        assertEquals(asset, source(a));
        // With nothing marked yet the asset is used; marking 1.2.0 as current takes effect on the
        // next start.
        bundles(a).markBundleAsCurrent("1.2.0");
        a = JsSide.start();
        assertEquals(dir + "1.2.0/main.android.jsbundle", source(a));
        // invalid current, first valid is the shipped 1.0.0
        bundles(a).invalidateBundle();
        a = JsSide.start();
        assertEquals(asset, source(a));
        // invalid current 1.3.0, first valid 1.1.0
        bundles(a).markBundleAsCurrent("1.0.0");
        bundles(a).invalidateBundle();
        bundles(a).markBundleAsCurrent("1.1.0");
        bundles(a).markBundleAsCurrent("1.3.0");
        bundles(a).invalidateBundle();
        a = JsSide.start();
        assertEquals(dir + "1.1.0/main.android.jsbundle", source(a));
        // a new shell version takes the asset
        a.getPreferences(0).edit().putString("app_version", "0.9.0").commit();
        a = JsSide.start();
        assertEquals(asset, source(a));
        // a valid bundle not above the shipped 1.0.0 is not loaded
        bundles(a).markBundleAsCurrent("0.9.0");
        assertEquals(asset, source(JsSide.start()));
    }

    @Test
    public void backMenuAndResumeReachReact() {
        ActivityController<MainActivity> controller = JsSide.launch(new Intent());
        MainActivity activity = controller.get();
        // Queues a pending uuid; the pause and resume should send the queue to JavaScript as a
        // JSON array string in fetch_pending_messages.
        PendingMessagesUtil.addMessage("u1", activity);
        controller.pause().resume();
        assertEquals("[\"u1\"]", JsSide.last(JsSide.reactContext(activity), "fetch_pending_messages").getString("pending_messages"));
        // Menu key up must be consumed and must show an alert dialog.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // With React loaded, back still ends with the activity finishing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationTapReachesJavaScriptAsBackgroundMessage() {
        ActivityController<MainActivity> controller = JsSide.launch(new Intent());
        // An intent with message extras delivered to the running activity must reach JavaScript as
        // gcm_message_received flagged background.
        controller.newIntent(new Intent().putExtra("message", "hi").putExtra("message_uuid", "u1"));
        ReadableMap m = JsSide.last(JsSide.reactContext(controller.get()), "gcm_message_received");
        assertTrue(m.getBoolean("background"));
        assertEquals("u1", m.getString("message_uuid"));
    }
}
