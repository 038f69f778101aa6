/*
 * Renders the native map view the way React would, through the view manager registered as
 * RCTAndroidMap. It checks that the annotations property becomes map markers, that the camera fits
 * their bounds once the view has a size, that an info-window tap emits a mapclick event, and that
 * the my-location layer follows the coarse-location permission. render fills the context and
 * manager fields, so it must run before either is used.
 */
package com.seldedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.seldedex.mapview.AndroidMapView;
import com.seldedex.mapview.AndroidMapViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    /**
     * Set by render and read afterwards to collect emitted events.
     */
    private ReactApplicationContext mContext;
    private AndroidMapViewManager mManager;

    /** JavaScript renders an RCTAndroidMap. */
    private AndroidMapView render() {
        MainActivity activity = JsSide.start();
        mContext = (ReactApplicationContext) JsSide.reactContext(activity);
        mManager = (AndroidMapViewManager) mContext.getViewManagers().stream()
                .filter(m -> m.getName().equals("RCTAndroidMap")).findFirst().get();
        return mManager.createView(new ThemedReactContext(mContext, activity));
    }

    private static ReadableMap pin(double lat, double lng, String id) {
        // The title is "T" plus the id so a click payload can be matched; for example, id c gives
        // title Tc.
        return JsSide.map("latitude", lat, "longitude", lng, "id", id, "title", "T" + id);
    }

    @Test
    public void annotationsBecomeMarkersAndInfoWindowTapSendsMapclick() {
        AndroidMapView view = render();
        mManager.updateProperty(view, "annotations", JsSide.array(pin(52, 5, "a"), pin(53, 4, "b")));
        JsSide.idle();
        GoogleMap map = view.getMap();
        assertEquals(2, map.getMarkers().size());
        // Before layout the view has no size, so no camera bounds are set even though markers
        // exist.
        assertNull(map.getCameraBounds());
        view.layout(0, 0, 800, 600);
        // The bounds span the pins, with latitudes 52 and 53 and longitudes 5 and 4, giving
        // southwest (52, 4) and northeast (53, 5).
        assertEquals(new LatLng(52, 4), map.getCameraBounds().southwest);
        assertEquals(new LatLng(53, 5), map.getCameraBounds().northeast);
        assertFalse(map.isMyLocationEnabled());

        // A new annotations array must replace the markers rather than add to them, and since the
        // view already has a size the bounds refit at once.
        mManager.updateProperty(view, "annotations", JsSide.array(pin(10, 20, "c")));
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals(new LatLng(10, 20), map.getCameraBounds().northeast);
        map.clickInfoWindow(markers.get(0));
        ReadableMap click = (ReadableMap) JsSide.events(mContext, "mapclick").get(0);
        assertEquals("c", click.getString("id"));
        assertEquals("Tc", click.getString("title"));
    }

    @Test
    public void myLocationLayerIsOnWithCoarseLocationGranted() {
        // Granted before render so the view sees the permission when it is created.
        shadowOf((Application) MainApplication.mContext).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AndroidMapView view = render();
        JsSide.idle();
        assertTrue(view.getMap().isMyLocationEnabled());
    }
}
