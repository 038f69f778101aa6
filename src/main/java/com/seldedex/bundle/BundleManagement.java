/*
 * Exposes bundle management to React Native JavaScript as the "BundleManagement" module. Calls
 * that mark or validate bundles go to ValidatedBundles, reloads go to the injected BundleSwitcher,
 * and installs download a new bundle file. Getters answer through callbacks whose first argument,
 * the error, is always null.
 */
package com.seldedex.bundle;

import android.os.AsyncTask;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.seldedex.utils.DownloadTask;

import java.util.HashMap;
import java.util.Map;

public class BundleManagement extends ReactContextBaseJavaModule {
    private BundleSwitcher mSwitcher;
    private ValidatedBundles mBundles;
    /**
     * The host supplies the switcher, which performs the actual reload; building ValidatedBundles
     * here clears the default preferences if the shell version changed.
     */
    public BundleManagement(ReactApplicationContext reactContext, BundleSwitcher switcher) {
        super(reactContext);
        mSwitcher = switcher;
        mBundles = new ValidatedBundles(reactContext);
    }

    @ReactMethod
    public void reloadBundle(String bundleId, String apiVersion) {
        // The reload is requested before the id is recorded as current, and setCurrentBundle also
        // adds the id to the valid list.
        mSwitcher.reloadBundle(bundleId);
        mBundles.setCurrentBundle(bundleId);
    }

    @ReactMethod
    public void markBundleAsCurrent(String bundleId) {
        mBundles.setCurrentBundle(bundleId);
    }

    @ReactMethod
    public void validateBundle() {
        // Validation and invalidation act on whatever getCurrentBundleId reports, which is the
        // shipped id when none was set.
        mBundles.addToValidBundles(mBundles.getCurrentBundleId());
    }

    @ReactMethod
    public void invalidateBundle() {
        mBundles.removeFromValidBundles(mBundles.getCurrentBundleId());
    }

    @ReactMethod
    public void installBundle(String url, String bundleId, Callback completion) {
        // Downloads url to <bundles>/<bundleId>/main.android.jsbundle on the shared thread pool
        // after creating the directory; a bundleId that resolves outside the bundles directory
        // throws IllegalArgumentException before any download. completion is handed to
        // DownloadTask.
        new DownloadTask(completion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, mBundles.getBundleDirectoryWithVersion(bundleId) + "/main.android.jsbundle");
    }

    @ReactMethod
    public void currentBundleWithCallback(Callback callback) {
        callback.invoke(null, mBundles.getCurrentBundleId());
    }

    @ReactMethod
    public void shellVersionWithCallback(Callback callback) {
        callback.invoke(null, mBundles.getShellVersion());
    }

    @ReactMethod
    public void buildUUIDWithCallback(Callback callback) {
        callback.invoke(null, mBundles.getBuildUUID());
    }

    @Override
    public Map<String, Object> getConstants() {
        // Values are read when React Native asks for the constants; later changes are visible
        // through the callback getters.
        HashMap<String, Object> map = new HashMap<>();
        map.put("currentBundle", mBundles.getCurrentBundleId());
        map.put("shellVersion", mBundles.getShellVersion());
        map.put("buildUUID", mBundles.getBuildUUID());
        map.put("appVersion", mBundles.getAppVersion());
        return map;
    }

    @Override
    public String getName() {
        return "BundleManagement";
    }
}
