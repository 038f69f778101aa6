/*
 * A native Google map for React Native that shows a set of markers and fits the camera around
 * them. Marker data can arrive before or after the map is ready: setMapMarkers stores the array
 * and tries to build, and onMapReady builds again from the stored array. A click on a marker's
 * info window looks up the id saved for that marker in uuidMap and emits it to JavaScript as a
 * "mapclick" event. A camera fit that cannot run yet because the view has no size is held in
 * mPendingCamera until onSizeChanged.
 */
package com.seldedex.mapview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Set;

/**
 * The map is ready only after onMapReady runs, so mMap is null until then and marker building is
 * skipped.
 */
public class AndroidMapView extends MapView implements OnMapReadyCallback{

    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    private final static int BOUNDS_PADDING = 120;
    /**
     * Last array given by React; each entry needs "latitude", "longitude", "id" and "title" keys.
     */
    private ReadableArray mapMarkers;
    private GoogleMap mMap;
    private ReactApplicationContext mReactContext;
    /**
     * Maps each Marker that was added to the map to the id from its entry, so info-window clicks
     * can report that id.
     */
    private HashMap<Marker, String> uuidMap;
    private CameraUpdate mPendingCamera;

    public AndroidMapView(Context context) {
        super(context);
        Log.d("MAP", "constructor");
        uuidMap = new HashMap<Marker, String>();
        // MapView's lifecycle calls are made here by the view itself before getMapAsync, which
        // later calls onMapReady on this object.
        onCreate(null);
        onResume();
        getMapAsync(this);
    }

    public void setReactContext(ReactApplicationContext reactContext) {
        this.mReactContext = reactContext;
    }

    /**
     * The old markers are removed before new ones are added, so repeated updates do not stack
     * markers. If the map is not ready yet, buildMarkers does nothing and onMapReady builds from
     * the stored array later.
     */
    public void setMapMarkers(ReadableArray readableArray) {
        Log.d("MAP", "I have markers: ");
        this.mapMarkers = readableArray;
        clearMarkers();
        buildMarkers();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The my-location layer is turned on when either fine or coarse location is granted.
        if (hasPermissions()) {
            mMap.setMyLocationEnabled(true);
        } else {
            mMap.setMyLocationEnabled(false);
        }
        buildMarkers();
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The id comes from uuidMap, so it is null for a marker that was not added by
                // buildMarkers.
                String id = uuidMap.get(marker);
                WritableMap data = Arguments.createMap();
                data.putString("id", id);
                data.putString("title", marker.getTitle());
                // mReactContext must already be set; the view manager sets it right after
                // construction.
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("mapclick", data);
            }
        });
        Log.d("MAP", "MAP READY");
    }

    private void buildMarkers() {
        // With no map yet, no array, or an empty array, nothing is added and the camera is left as
        // it is.
        if (mMap != null && mapMarkers != null && mapMarkers.size() > 0) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (int i = 0; i < mapMarkers.size(); i++) {
                ReadableMap marker = mapMarkers.getMap(i);
                double lat = marker.getDouble("latitude");
                double lng = marker.getDouble("longitude");
                LatLng point = new LatLng(lat, lng);
                String id = marker.getString("id");
                String title = marker.getString("title");
                builder.include(point);
                Marker m = mMap.addMarker(new MarkerOptions()
                        .title(title)
                        .position(point));
                // The Marker object returned by addMarker is the key; the id string is the value.
                uuidMap.put(m,id);
            }
            // The camera is fitted to all markers with 120 px of padding on each side; with a
            // single marker the bounds collapse to that point. Such a fit needs the map's size, so
            // before layout it waits for onSizeChanged.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), BOUNDS_PADDING);
            if (getWidth() > 0 && getHeight() > 0) {
                mMap.moveCamera(cu);
            } else {
                mPendingCamera = cu;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPendingCamera != null && w > 0 && h > 0) {
            // mMap is set here, because mPendingCamera is only stored after buildMarkers has
            // checked that mMap is not null.
            mMap.moveCamera(mPendingCamera);
            mPendingCamera = null;
        }
    }

    /**
     * Removes every marker from the map and forgets their ids.
     */
    private void clearMarkers() {
        // The keys are copied into an array first, and the map is cleared only after every marker
        // has been removed from the map.
        Marker[] m = new Marker[uuidMap.size()];
        Set<Marker> list = uuidMap.keySet();
        m = list.toArray(m);
        for (int i=0; i<m.length; i++) {
            m[i].remove();
        }
        uuidMap.clear();
    }

    private boolean hasPermissions() {
        return ActivityCompat.checkSelfPermission(getContext(), PERMISSIONS[0]) ==
                PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(),
                PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED;
    }

}
