// Stand-in for Google Play services' GeofencingApi, doing the device's part too: it keeps each app's
// geofences with their PendingIntents, and setDeviceLocation reports the transitions a move causes.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GeofencingApi {

    /** What the device keeps for one app (by application context). */
    private static class Kept {
        final Map<String, CircularGeofence> mGeofences = new LinkedHashMap<>();
        final Map<String, PendingIntent> mIntents = new HashMap<>();
        double[] mLastLocation;
    }

    private final Map<Context, Kept> mKept = new WeakHashMap<>();

    GeofencingApi() {
    }

    private Kept kept(Context context) {
        return mKept.computeIfAbsent(context.getApplicationContext(), app -> new Kept());
    }

    /** Keeps the geofences with the intent; a geofence replaces a kept one with the same request id. */
    public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences,
            PendingIntent pendingIntent) {
        if (geofences.isEmpty()) {
            throw new IllegalArgumentException("No geofence has been added to this request.");
        }
        // No location permission check and no per-app geofence limit, unlike Play services.
        Kept kept = kept(client.getContext());
        for (Geofence geofence : geofences) {
            kept.mGeofences.put(geofence.getRequestId(), (CircularGeofence) geofence);
            kept.mIntents.put(geofence.getRequestId(), pendingIntent);
        }
        return new PendingResult<>(new Status(0));
    }

    /** Drops the geofences kept with the intent. */
    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        Kept kept = kept(client.getContext());
        for (String requestId : new ArrayList<>(kept.mGeofences.keySet())) {
            if (kept.mIntents.get(requestId).equals(pendingIntent)) {
                kept.mGeofences.remove(requestId);
                kept.mIntents.remove(requestId);
            }
        }
        return new PendingResult<>(new Status(0));
    }

    /**
     * The device's part: the device is now at this location. For each kept geofence of the app whose
     * circle it entered or left since the last location (with none, being inside is entering) and
     * that asked for that transition, sends the geofence's intent with the transition and its id.
     */
    public void setDeviceLocation(Context context, double latitude, double longitude) {
        Kept kept = kept(context);
        double[] last = kept.mLastLocation;
        kept.mLastLocation = new double[] {latitude, longitude};
        for (CircularGeofence geofence : new ArrayList<>(kept.mGeofences.values())) {
            if (geofence.isExpired()) {
                kept.mGeofences.remove(geofence.getRequestId());
                continue;
            }
            boolean wasInside = last != null && geofence.contains(last[0], last[1]);
            boolean isInside = geofence.contains(latitude, longitude);
            // Only enter and exit arise here, so a geofence asking only for dwell is never
            // reported, unlike Play services.
            int transition = isInside == wasInside ? 0
                    : isInside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            if ((transition & geofence.mTransitionTypes) == 0) {
                continue;
            }
            Intent fillIn = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                    .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new String[] {geofence.getRequestId()});
            try {
                kept.mIntents.get(geofence.getRequestId()).send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                kept.mGeofences.remove(geofence.getRequestId());
            }
        }
    }
}
