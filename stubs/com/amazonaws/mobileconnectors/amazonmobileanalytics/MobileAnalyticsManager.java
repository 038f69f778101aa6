// Stand-in for AWS Mobile Analytics' MobileAnalyticsManager: one manager, with its event client,
// per app id.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.util.HashMap;
import java.util.Map;

public class MobileAnalyticsManager {
    private static final Map<String, MobileAnalyticsManager> sInstances = new HashMap<>();
    private final EventClient mEventClient = new EventClient();

    private MobileAnalyticsManager() {
    }

    /** Returns the manager of the app id, making it on first call. */
    public static synchronized MobileAnalyticsManager getOrCreateInstance(Context context, String appId,
            Regions region, AWSCredentialsProvider credentialsProvider, AnalyticsConfig config)
            throws InitializationException {
        // This stub ignores region and config; the AWS SDK uses the region to pick its endpoint.
        if (context == null || appId == null || appId.isEmpty() || credentialsProvider == null) {
            throw new InitializationException("A context, an app id and a credentials provider are needed");
        }
        MobileAnalyticsManager manager = sInstances.get(appId);
        if (manager == null) {
            manager = new MobileAnalyticsManager();
            sInstances.put(appId, manager);
        }
        return manager;
    }

    /** The manager of the app id, or null if none was made. */
    public static synchronized MobileAnalyticsManager getInstance(String appId) {
        return sInstances.get(appId);
    }

    public EventClient getEventClient() {
        return mEventClient;
    }
}
