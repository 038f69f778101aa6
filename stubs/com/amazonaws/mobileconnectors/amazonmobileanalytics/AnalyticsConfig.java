// Stand-in for AWS Mobile Analytics' AnalyticsConfig: options of a MobileAnalyticsManager.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsConfig {
    private boolean mAllowsWANDelivery;

    /** Whether events may go out over mobile data as well as Wi-Fi. */
    public AnalyticsConfig withAllowsWANDelivery(boolean allowsWANDelivery) {
        mAllowsWANDelivery = allowsWANDelivery;
        return this;
    }
}
