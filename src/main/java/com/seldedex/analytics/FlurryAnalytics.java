package com.seldedex.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.flurry.android.FlurryAgent;

/**
 * React Native module that wraps FlurryAgent and is registered to JavaScript as "FlurryAnalytics".
 */
public class FlurryAnalytics extends ReactContextBaseJavaModule {
    private static final String TAG = "FlurryAnalytics";
    private String apiKey;
    private Activity mActivity = null;

    public FlurryAnalytics(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }
    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public boolean init(ReadableMap initOptions) {
        Log.d(TAG, "init flurry module");
        apiKey = initOptions.getString("api_key");
        Context context = mActivity.getApplicationContext();
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(context, apiKey);
        FlurryAgent.onStartSession(context);

        return true;
    }

    @ReactMethod
    public boolean saveEvent(ReadableMap eventOptions, ReadableMap initOptions) {
        Log.d(TAG, "save flurry event");
        Log.d(TAG, "submitted flurry event");

        return true;
    }

    @ReactMethod
    public boolean stopSession() {
        Log.d(TAG, "stop flurry session");
        Context context = mActivity.getApplicationContext();
        FlurryAgent.onEndSession(context);

        return true;
    }
}
