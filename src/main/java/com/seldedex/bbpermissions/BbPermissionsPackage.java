/*
 * Creates the permissions module and keeps a reference to it. This lets the activity forward
 * permission results, which reach the activity rather than the module. Results are only delivered
 * once createNativeModules has run; results forwarded before that are ignored.
 */
package com.seldedex.bbpermissions;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BbPermissionsPackage implements ReactPackage {
    private final Activity mActivity;
    /**
     * The most recently created module; it is replaced on each createNativeModules call, so
     * forwarded results always go to the current one.
     */
    private BbPermissionsModule mModule;

    public BbPermissionsPackage(Activity activity) {
        mActivity = activity;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        mModule = new BbPermissionsModule(reactContext, mActivity);
        return Arrays.<NativeModule>asList(mModule);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    /**
     * MainActivity hands its permission results here; they go on to the module.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mModule != null) {
            mModule.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
