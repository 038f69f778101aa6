// Stand-in for React Native's ReactInstanceManager. It cannot run JavaScript on this JVM: it builds
// the React context with every package's native modules and view managers, and forwards the host
// activity's lifecycle to it. Back, with no JavaScript to take it, goes to the default handler.
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final boolean mUseDeveloperSupport;
    private final String mSourceUrl;
    private LifecycleState mLifecycleState;
    private ReactContext mCurrentReactContext;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    ReactInstanceManager(Application application, List<ReactPackage> packages, boolean useDeveloperSupport,
                         LifecycleState initialLifecycleState, String sourceUrl) {
        mApplication = application;
        mPackages = new ArrayList<>(packages);
        mUseDeveloperSupport = useDeveloperSupport;
        mLifecycleState = initialLifecycleState;
        mSourceUrl = sourceUrl;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** Where the JS bundle is loaded from: "assets://" and the asset's name, or a file path. */
    public String getSourceUrl() {
        return mSourceUrl;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    void createReactContextIfNeeded() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : mPackages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        reactContext.register(modules, viewManagers);
        mCurrentReactContext = reactContext;
        if (mLifecycleState == LifecycleState.RESUMED && mCurrentActivity != null) {
            reactContext.onHostResume(mCurrentActivity);
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mCurrentActivity = activity;
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mLifecycleState = LifecycleState.RESUMED;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause() {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
        if (mCurrentReactContext != null) {
            mCurrentReactContext.onHostPause();
        }
    }

    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /**
     * React Native opens its developer menu here; this stub only shows a plain dialog naming the
     * bundle, and shows nothing when developer support is off or no activity has resumed.
     */
    public void showDevOptionsDialog() {
        if (mUseDeveloperSupport && mCurrentActivity != null) {
            new AlertDialog.Builder(mCurrentActivity)
                .setTitle("React Native dev options")
                .setMessage("JS bundle: " + mSourceUrl)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        }
    }

    /**
     * Empty here, whereas React Native passes the result on to the React context's activity event
     * listeners.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // No module of the project listens for activity results.
    }
}
