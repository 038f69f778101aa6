/*
 * Registers the map view with React Native under the name "RCTAndroidMap" and sends its
 * "annotations" prop to the view as marker data. Each new view gets the application context held
 * by this manager, which the view uses to emit click events.
 */
package com.seldedex.mapview;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class AndroidMapViewManager extends SimpleViewManager<AndroidMapView> {

    public static final String REACT_CLASS = "RCTAndroidMap";
    private ReactApplicationContext mReactContext;

    public AndroidMapViewManager(ReactApplicationContext reactContext) {
        this.mReactContext = reactContext;
    }

    @ReactProp(name = "annotations")
    public void setMarkers(AndroidMapView view, ReadableArray readableArray) {
        // Each change to the prop rebuilds every marker on the map.
        view.setMapMarkers(readableArray);
    }

    @Override
    public AndroidMapView createViewInstance(ThemedReactContext reactContext) {
        Log.d("MAP", "create view instance");

        // The view is built from the themed context, but events go through the application context
        // set on the next line.
        AndroidMapView map = new AndroidMapView(reactContext);
        map.setReactContext(mReactContext);
        return map;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
