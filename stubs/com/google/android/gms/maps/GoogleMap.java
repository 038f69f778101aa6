// Stand-in for Google Maps' GoogleMap: keeps the markers shown, the camera's bounds and the
// my-location layer; clickInfoWindow is the user tapping a marker's info window. Like the real map,
// it cannot fit the camera to bounds before its view has been laid out with a size.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final View mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private LatLngBounds mCameraBounds;
    private boolean mMyLocationEnabled;

    GoogleMap(View view) {
        mView = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Needs no location permission here; Google Maps throws SecurityException without it.
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers shown, in the order added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /** The user taps the info window of a shown marker. */
    public void clickInfoWindow(Marker marker) {
        if (mInfoWindowClickListener != null && mMarkers.contains(marker)) {
            mInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    public void moveCamera(CameraUpdate update) {
        if (mView.getWidth() == 0 || mView.getHeight() == 0) {
            throw new IllegalStateException("the map has no size: its view has not been laid out yet");
        }
        mCameraBounds = update.mBounds;
    }

    /** The bounds the camera was last fitted to, or null. */
    public LatLngBounds getCameraBounds() {
        return mCameraBounds;
    }
}
