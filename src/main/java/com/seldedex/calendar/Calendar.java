/*
 * Exposes a React Native module, registered under the JavaScript name BBDCalendar, that opens the
 * device's calendar app with a prefilled new event. Event data comes from a JavaScript map and is
 * forwarded as intent extras through the activity given to the constructor.
 */
package com.seldedex.calendar;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class Calendar extends ReactContextBaseJavaModule {
    private Activity activity;

    /**
     * The activity is kept because startActivity is called on it, not on the React context.
     */
    public Calendar(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);

        this.activity = activity;
    }

    @Override
    public String getName() {
        return "BBDCalendar";
    }

    /**
     Creates Calendar Event for an occurrence
     */
    @ReactMethod
    public void createEvent(ReadableMap occurrence, Callback callback) {

        // Times arrive in seconds and are scaled to milliseconds as the calendar extras expect;
        // the 1000L literal makes the product long, so 1500000000 becomes 1500000000000 without
        // int overflow.
        long start_time = occurrence.getInt("start_time") * 1000L;
        long end_time = occurrence.getInt("end_time") * 1000L;

        String title = "New Event";
        if (occurrence.hasKey("title")) {
            title = occurrence.getString("title");
        }

        boolean all_day = false;
        if (occurrence.hasKey("all_day")) {
            all_day = occurrence.getBoolean("all_day");
        }

        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event")
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start_time)
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end_time)
                .putExtra(CalendarContract.Events.TITLE, title)
                .putExtra(CalendarContract.Events.ALL_DAY, all_day);

        // Only the calendar app's insert screen opens here, so the user still has to confirm and
        // save the event.
        this.activity.startActivity(intent);

        // The callback reports true as soon as the screen is launched, not after the event is
        // saved.
        callback.invoke(true);
    }
}
