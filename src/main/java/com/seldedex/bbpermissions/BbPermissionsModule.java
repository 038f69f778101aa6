/*
 * Bridges runtime permission requests from JavaScript to the Android permission dialog.
 * requestPermissions stores the caller's promise and asks the activity to request the permissions
 * under a fixed request code. The activity's result must then be routed into
 * onRequestPermissionsResult. That method maps each permission name to its outcome, resolves the
 * stored promise and clears it.
 */
package com.seldedex.bbpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;

/**
 * Asks the activity for runtime permissions and resolves the JS promise with each permission's
 * result ("granted" or "denied") once the activity hands the result back.
 */
public class BbPermissionsModule extends ReactContextBaseJavaModule {
    /**
     * Tags this module's requests, so results coming back for other request codes are ignored.
     */
    private static final int PERMISSIONS_REQ_CODE = 4321;

    private Activity mActivity;
    /**
     * The promise still waiting for a result, or null when none is pending; a null value turns
     * late or repeated results into no-ops.
     */
    private Promise mPromise;

    public BbPermissionsModule(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "BbPermissions";
    }

    @ReactMethod
    public void requestPermissions(ReadableArray permissions, Promise promise) {
        // Copies the JS array into the String[] that ActivityCompat expects; an empty JS array
        // gives an empty request.
        String[] names = new String[permissions.size()];
        for (int i = 0; i < permissions.size(); i++) {
            names[i] = permissions.getString(i);
        }
        // Only the latest request's promise is kept.
        mPromise = promise;
        ActivityCompat.requestPermissions(mActivity, names, PERMISSIONS_REQ_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for another request code, or results that arrive after the promise was already
        // resolved, are dropped without a reply.
        if (requestCode != PERMISSIONS_REQ_CODE || mPromise == null) {
            return;
        }
        WritableMap results = Arguments.createMap();
        for (int i = 0; i < permissions.length; i++) {
            // Results are paired with permissions by index. For example, [CAMERA] with
            // [PERMISSION_GRANTED] gives {CAMERA: "granted"}, and any other result code counts as
            // denied.
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            results.putString(permissions[i], granted ? "granted" : "denied");
        }
        mPromise.resolve(results);
        // Cleared so that a second result for the same request cannot resolve the promise again.
        mPromise = null;
    }
}
