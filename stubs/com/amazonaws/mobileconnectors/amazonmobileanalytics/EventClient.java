// Stand-in for AWS Mobile Analytics' EventClient. There is no AWS server here: recorded events wait
// in a queue until submitEvents(), and the submitted ones are kept for the server side to read.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    private final List<AnalyticsEvent> mRecordedEvents = new ArrayList<>();
    private final List<AnalyticsEvent> mSubmittedEvents = new ArrayList<>();

    EventClient() {
    }

    public AnalyticsEvent createEvent(String eventType) {
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        mRecordedEvents.add(event);
    }

    /** Sends every recorded event now. */
    public synchronized void submitEvents() {
        mSubmittedEvents.addAll(mRecordedEvents);
        mRecordedEvents.clear();
    }

    /** The events submitted so far, oldest first. */
    public synchronized List<AnalyticsEvent> getSubmittedEvents() {
        return new ArrayList<>(mSubmittedEvents);
    }
}
