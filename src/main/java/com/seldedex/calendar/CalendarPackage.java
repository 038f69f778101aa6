/*
 * Registers the Calendar native module with React Native. Each call to createNativeModules builds
 * a new Calendar from the bridge context and the activity given at construction, and the package
 * supplies no views.
 */
package com.seldedex.calendar;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CalendarPackage implements ReactPackage {
    private final Activity mActivity;

    public CalendarPackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new Calendar(reactContext, mActivity));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
