// Stand-in for Google Maps' MapView: a view that shows one GoogleMap; getMap() lets the user look at it.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    /**
     * Empty: the map exists without it, unlike Google Maps.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    /** Hands the map to the callback from the main looper, as a ready map arrives. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(mMap));
    }

    /** The map this view shows. */
    public GoogleMap getMap() {
        return mMap;
    }
}
