// Stand-in for Google Maps' GoogleMap: keeps the markers shown, the camera's bounds and the
// my-location layer; clickInfoWindow is the user tapping a marker's info window.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private LatLngBounds mCameraBounds;
    private boolean mMyLocationEnabled;

    public void setMyLocationEnabled(boolean enabled) {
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
        mCameraBounds = update.mBounds;
    }

    /** The bounds the camera was last fitted to, or null. */
    public LatLngBounds getCameraBounds() {
        return mCameraBounds;
    }
}
