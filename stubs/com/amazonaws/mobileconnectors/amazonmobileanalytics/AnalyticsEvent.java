// Stand-in for AWS Mobile Analytics' AnalyticsEvent: an event type with string attributes and
// number metrics.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
    private final String mEventType;
    private final Map<String, String> mAttributes = new LinkedHashMap<>();
    private final Map<String, Double> mMetrics = new LinkedHashMap<>();

    AnalyticsEvent(String eventType) {
        mEventType = eventType;
    }

    public void addAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    public void addMetric(String name, Double value) {
        mMetrics.put(name, value);
    }

    public String getEventType() {
        return mEventType;
    }

    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    public Double getMetric(String name) {
        return mMetrics.get(name);
    }
}
