// Stand-in for Google Play services' Geofence: a circular region, by request id, whose entering or
// leaving the device reports (see GeofencingApi).
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;

    String getRequestId();

    final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        /**
         * Defaults to never expiring. Play services' build() instead throws when no expiration was
         * set.
         */
        private long mExpirationDuration = -1;
        private int mTransitionTypes;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radius;
            return this;
        }

        /** Milliseconds the geofence lives after build; negative never expires. */
        public Builder setExpirationDuration(long durationMillis) {
            mExpirationDuration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (mRequestId == null || mTransitionTypes == 0 || !(mRadius > 0)
                    || !(Math.abs(mLatitude) <= 90) || !(Math.abs(mLongitude) <= 180)) {
                throw new IllegalArgumentException("Invalid geofence " + mRequestId);
            }
            return new CircularGeofence(mRequestId, mLatitude, mLongitude, mRadius, mExpirationDuration,
                    mTransitionTypes);
        }
    }
}
