// Stand-in for Google Maps' Marker: a marker shown on a map until removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final String mTitle;
    private final LatLng mPosition;
    private final Collection<Marker> mShownOn;

    /** A marker from the options, shown in the given collection of a map's markers. */
    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        mTitle = options.getTitle();
        mPosition = options.getPosition();
        mShownOn = shownOn;
    }

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mShownOn.remove(this);
    }
}
