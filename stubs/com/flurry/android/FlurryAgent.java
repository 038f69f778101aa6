// Stand-in for the Flurry analytics SDK's FlurryAgent. There is no Flurry server here: the session
// (api key, whether it is open) and each logged event are kept for the server side to read.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static final List<Map.Entry<String, Map<String, String>>> sLoggedEvents =
        new CopyOnWriteArrayList<>();
    private static boolean sLogEnabled;
    private static String sApiKey;
    private static boolean sSessionActive;

    private FlurryAgent() {
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static synchronized void init(Context context, String apiKey) {
        sApiKey = apiKey;
    }

    /** Opens a session; ignored until init() has been given an api key. */
    public static synchronized void onStartSession(Context context) {
        sSessionActive = sApiKey != null;
    }

    public static synchronized void onEndSession(Context context) {
        sSessionActive = false;
    }

    /** Keeps the event for the server; an event logged before init() is dropped. */
    public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
        if (sApiKey == null) {
            return;
        }
        sLoggedEvents.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, String>>(
            eventName, new HashMap<>(parameters)));
        if (sLogEnabled) {
            Log.i(TAG, "logged event " + eventName + " " + parameters);
        }
    }

    public static synchronized String getApiKey() {
        return sApiKey;
    }

    public static synchronized boolean isSessionActive() {
        return sSessionActive;
    }

    /** The events logged so far, name and parameters, oldest first. */
    public static List<Map.Entry<String, Map<String, String>>> getLoggedEvents() {
        return sLoggedEvents;
    }
}
