/*
 * Sends custom events from JavaScript to Amazon Mobile Analytics. init reads a Cognito identity
 * pool id, an app id and a region name from a map, builds a caching Cognito credentials provider
 * and a config that allows delivery over mobile networks, and keeps the resulting manager in a
 * static field shared by every instance. saveEvent runs init again with the options it is given,
 * then builds an event from the "event" name plus optional string "attributes" and numeric
 * "metrics" maps, records it and submits it. Each method returns true on success and false when
 * setup or reading the event name fails.
 */
package com.seldedex.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsConfig;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.InitializationException;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.amazonaws.regions.Regions;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

public class AWSAnalytics extends ReactContextBaseJavaModule {
    private static final String TAG = "AWSAnalytics";
    private String cognitoId;
    private String appId;
    private String regionName;
    private String eventName;
    /**
     * Static, so it is shared across instances; it is written only by init and read by saveEvent,
     * which reaches it only after init has returned true.
     */
    private static MobileAnalyticsManager analytics;
    private Activity mActivity = null;

    public AWSAnalytics(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }
    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public boolean init(ReadableMap initOptions) {
        cognitoId = initOptions.getString("cognito_id");
        appId = initOptions.getString("app_id");
        regionName = initOptions.getString("region");
        // The activity passed to the constructor must be non-null here; its application context,
        // not the activity itself, goes to the credentials provider and the manager.
        Context context = mActivity.getApplicationContext();

        try {
            // Only InitializationException is caught below, so any other exception thrown while
            // resolving the region or building the provider leaves this method uncaught.
            Regions cognitoIdentityRegion = Regions.fromName(regionName);
            CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider = new CognitoCachingCredentialsProvider(
                    context, cognitoId, cognitoIdentityRegion);

            AnalyticsConfig analyticsConfig = new AnalyticsConfig();
            analyticsConfig.withAllowsWANDelivery(true);

            analytics = MobileAnalyticsManager.getOrCreateInstance(context, appId, cognitoIdentityRegion,
                    cognitoCachingCredentialsProvider, analyticsConfig);
            return true;
        } catch (InitializationException initializationException) {
            Log.e(TAG, "Failed to intialize Amazon Mobile Analytics", initializationException);
            return false;
        }
    }

    @ReactMethod
    public boolean saveEvent(ReadableMap eventOptions, ReadableMap initOptions) {
        Log.d(TAG, " saving event");

        // Setup runs again on every save, so each event can carry its own options; when setup
        // fails, the event is dropped and false is returned.
        boolean isInitialized = init(initOptions);
        if (!isInitialized) {
            return false;
        }
        try {
            // Any exception while reading the name ends the call with false before an event is
            // created.
            eventName = eventOptions.getString("event");
        } catch (Exception exception) {
            Log.e(TAG, " failed to get event from saveEvent", exception);
            return false;
        }

        ReadableMap attributesMap = null;
        if (eventOptions.hasKey("attributes")) {
            attributesMap = eventOptions.getMap("attributes");
        }

        ReadableMap metricsMap = null;
        if (eventOptions.hasKey("metrics")) {
            metricsMap = eventOptions.getMap("metrics");
        }

        final AnalyticsEvent event =
                analytics.getEventClient().createEvent(eventName);
        
        if (attributesMap != null) {
            ReadableMapKeySetIterator iterator = attributesMap.keySetIterator();
            // A value that is not a string throws and ends the loop; attributes from keys visited
            // before it stay on the event, and the event is still recorded.
            try {
                while (iterator.hasNextKey()) {
                    String attributeName = iterator.nextKey();
                    String attributeValue = attributesMap.getString(attributeName);
                    event.addAttribute(attributeName, attributeValue);
                }
            } catch (Exception exception) {
                Log.d(TAG, " failed to add attribute to AWS event", exception);
            }
        }

        if (metricsMap != null) {
            ReadableMapKeySetIterator iterator = metricsMap.keySetIterator();
            try {
                // Metrics are numbers, read as doubles and added as metrics; a value that is not a
                // number throws here and ends the loop.
                while (iterator.hasNextKey()) {
                    String attributeName = iterator.nextKey();
                    double attributeValue = metricsMap.getDouble(attributeName);
                    event.addMetric(attributeName, attributeValue);
                }
            } catch (Exception exception) {
                Log.d(TAG, " failed to add metric to AWS event", exception);
            }
        }
        // The event is recorded first and then submitted right away, not left in the queue.
        analytics.getEventClient().recordEvent(event);
        analytics.getEventClient().submitEvents();
        Log.d(TAG, " submitted aws event");

        return true;
    }
}
