/*
 * A React Native module named "uuid" that resolves a promise with a random version 4 UUID string
 * from java.util.UUID.
 */
package com.seldedex.uuid;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.UUID;

public class UUIDHelper extends ReactContextBaseJavaModule {

    private static final String TAG = "UUID";
    public UUIDHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void v4(Promise promise) {
        try {
            // The string has the 36-character form of five hex groups of 8, 4, 4, 4 and 12 digits
            // joined by hyphens.
            promise.resolve(UUID.randomUUID().toString());
        }catch (Exception e){
            promise.reject(e.getMessage());
            Log.e(TAG, "Failed to create v4 uuid", e);
        }
    }

    @Override
    public String getName() {
        return "uuid";
    }
}
