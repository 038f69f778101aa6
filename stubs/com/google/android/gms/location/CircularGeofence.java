// Part of the stand-in for Google Play services' geofencing: the Geofence that Geofence.Builder builds.
package com.google.android.gms.location;

import android.location.Location;
import android.os.SystemClock;

final class CircularGeofence implements Geofence {

    private final String mRequestId;
    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final long mExpiresAt;
    final int mTransitionTypes;

    CircularGeofence(String requestId, double latitude, double longitude, float radius,
            long expirationDuration, int transitionTypes) {
        mRequestId = requestId;
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mExpiresAt = expirationDuration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + expirationDuration;
        mTransitionTypes = transitionTypes;
    }

    @Override
    public String getRequestId() {
        return mRequestId;
    }

    boolean isExpired() {
        return SystemClock.elapsedRealtime() > mExpiresAt;
    }

    boolean contains(double latitude, double longitude) {
        float[] metres = new float[1];
        Location.distanceBetween(mLatitude, mLongitude, latitude, longitude, metres);
        return metres[0] <= mRadius;
    }
}
