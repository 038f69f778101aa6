/*
 * Registers the BBDGcmModule with React Native. Each call to createNativeModules builds a new
 * module from the bridge context and the stored activity, and no view managers are provided.
 */
package com.seldedex.gcm;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GcmPackages implements ReactPackage {
    private final Activity mActivity;

    public GcmPackages(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new BBDGcmModule(reactContext, mActivity));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
