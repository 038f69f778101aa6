/*
 * Runs one Robolectric test as a plain program: main hands the class to JUnit, and the test builds
 * MainActivity through its full setup, takes the React root view out of the content frame and
 * prints the JS module name, the bundle source and the name of each native module the React
 * context registered.
 */
package com.seldedex;

import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * The start (not a test): starts MainActivity under Robolectric as the system starts it, with the
 * overlay permission granted as a device setting, and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        // The exit code is 0 only when the start test passed; each failure's stack trace is
        // printed first.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        // Set before the activity is built, so the setting is already in place when setup() runs
        // the activity's create, start and resume steps.
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the first child of the content frame to be the ReactRootView; any other view there
        // ends the test with a ClassCastException.
        ReactRootView rootView = (ReactRootView) content.getChildAt(0);
        ReactInstanceManager manager = rootView.getReactInstanceManager();
        System.out.println("Started " + rootView.getJSModuleName() + ", JS bundle " + manager.getSourceUrl());
        for (NativeModule module : manager.getCurrentReactContext().getNativeModules()) {
            System.out.println("  native module " + module.getName());
        }
    }
}
