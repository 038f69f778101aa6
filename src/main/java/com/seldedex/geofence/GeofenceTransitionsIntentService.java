package com.seldedex.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;
import com.seldedex.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for geofence transitions received from the Location Services library as broadcasts.
 */
public class GeofenceTransitionsIntentService extends BroadcastReceiver {

    /**
     * Log tags are limited to 23 characters on older Android versions; this one is exactly 23.
     */
    protected static final String TAG = "GeofenceTransistionServ";

    // Handles the Geofence event
    private String getGeofenceTransitionDetails(
            Context context,
            int geofenceTransition,
            List<Geofence> triggeringGeofences) {

        // Returns "enter", "exit" or "default". Only "enter" and "exit" add a timestamp field.
        String geofenceTransitionString = getTransitionString(geofenceTransition, context);

        for (Geofence triggeredGeofence : triggeringGeofences) {
            // create the request to update the api

            JSONObject putData = new JSONObject();
            // Z gives a numeric offset such as "+0100", for example "2020-01-02T03:04:05+0100", in
            // the device's default time zone.
            String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date());

            try {
                if( geofenceTransitionString.equals("enter") ) {
                    putData.put("last_entry", now);
                } else if( geofenceTransitionString.equals("exit") ) {
                    putData.put("last_exit", now);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Execute this call
            HttpPut request = new HttpPut(putData);
            // The url is read from the preferences that GeofenceModule.init wrote, so it survives
            // a process restart.
            request.execute(MainApplication.getRegionUrl(), triggeredGeofence.getRequestId());
        }

        return geofenceTransitionString;
    }

    private String getTransitionString(int transitionType, Context context) {
        String val = "default";
        switch (transitionType) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                Log.d(TAG, "ENTERED GEOFENCE");
                val = "enter";

                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                Log.d(TAG, "EXIT GEOFENCE");
                val = "exit";

                break;
            default:
                Log.d(TAG, "DEFAULT -- No transistion set");
                break;
        }
        return val;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Log and stop if the event reports an error.
        if (geofencingEvent.hasError()) {

            // Whatever the error code is, the event is dropped after logging.
            switch (geofencingEvent.getErrorCode()) {
                case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                    Log.e(TAG, "Geofence not available");
                    break;
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                    Log.e(TAG, "Too many geofences");
                    break;
                case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                    Log.e(TAG, "Too many geofences");
                    break;
                default:
                    Log.e(TAG, "error unkown");
                    break;
            }
            return;
        }

        // Get the transition type.
        int geofenceTransition = geofencingEvent.getGeofenceTransition();

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER
                || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            final PendingResult pending = goAsync();
            // Get the geofences that were triggered.
            // Create full details of the locations that triggered the transition.
            String geofenceTransitionDetails = getGeofenceTransitionDetails(context, geofenceTransition,
                    geofencingEvent.getTriggeringGeofences());
            // Logs only the transition string; the requests themselves run asynchronously on
            // AsyncTask's serial executor, and the broadcast stays pending until they are done.
            Log.d(TAG, geofenceTransitionDetails);
            AsyncTask.SERIAL_EXECUTOR.execute(pending::finish);

        } else {
            // Log the error.
            Log.e(TAG, "error in handle intent");
        }
    }
}
