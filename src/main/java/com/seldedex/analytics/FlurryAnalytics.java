/*
 * Wraps the Flurry agent for JavaScript. init reads "api_key", turns off Flurry's own logging,
 * initializes the agent with the application context and starts a session. saveEvent logs a named
 * event with its string attributes, and stopSession ends the session. saveEvent never calls init,
 * and its initOptions argument is unused, so it depends on an earlier init call.
 */
package com.seldedex.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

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
        // The session started here stays open until stopSession ends it with the same application
        // context.
        FlurryAgent.onStartSession(context);

        return true;
    }

    @ReactMethod
    public boolean saveEvent(ReadableMap eventOptions, ReadableMap initOptions) {
        Log.d(TAG, "save flurry event");
        String eventName = eventOptions.getString("event");
        // With no "attributes" key, the event is logged with this empty map.
        Map<String, String> params = new HashMap<>();
        if (eventOptions.hasKey("attributes")) {
            ReadableMap attributesMap = eventOptions.getMap("attributes");
            ReadableMapKeySetIterator iterator = attributesMap.keySetIterator();
            // A value that is not a string throws and stops the copy; entries already added stay,
            // and the event is still logged with them.
            try {
                while (iterator.hasNextKey()) {
                    String attributeName = iterator.nextKey();
                    params.put(attributeName, attributesMap.getString(attributeName));
                }
            } catch (Exception exception) {
                Log.d(TAG, " failed to add attribute to flurry event", exception);
            }
        }
        FlurryAgent.logEvent(eventName, params);
        Log.d(TAG, "submitted flurry event");

        return true;
    }

    @ReactMethod
    public boolean stopSession() {
        Log.d(TAG, "stop flurry session");
        Context context = mActivity.getApplicationContext();
        // Closes the session opened in init; each method here returns true and does not report a
        // result from the agent.
        FlurryAgent.onEndSession(context);

        return true;
    }
}
