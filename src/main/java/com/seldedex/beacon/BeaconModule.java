/*
 * Starts and stops beacon region monitoring for JavaScript. startMonitoring saves the beacon info
 * JSON to a file in the app's data directory, then sends an explicit broadcast to
 * BeaconBroadcastReceiver. stopMonitoring stops every monitored region, unbinds the receiver's
 * consumer when there is one, and deletes the stored info. After a stop,
 * BeaconApi.getBeaconsForMonitoring is expected to return null, as the test checks.
 */
package com.seldedex.beacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;

/**
 * Hands the beacon info from JS to BeaconBroadcastReceiver, which monitors its regions.
 */
public class BeaconModule extends ReactContextBaseJavaModule {
    private static final String TAG = "BBDBeacons";

    private Activity mActivity;

    public BeaconModule(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
    }

    @Override
    public String getName() {
        return "BBDBeacons";
    }

    /**
     * beaconInfo is the JSON string {"url": ..., "beacons": [{"uuid", "device_uuid", "major"?, "minor"?}]}.
     * It is written where BeaconBroadcastReceiver.readBeaconInfo reads it, then the receiver is woken.
     */
    @ReactMethod
    public void startMonitoring(String beaconInfo) {
        Context context = mActivity.getApplicationContext();
        // FileOutputStream truncates an existing file, so each call replaces the previously saved
        // info instead of adding to it.
        File beaconInfoFile = new File("/data/data/"+context.getApplicationContext().getPackageName()+"/beacons.json");
        try {
            // The return value of mkdirs is not checked; if the directory cannot be created,
            // opening the stream fails with an IOException that the catch handles.
            beaconInfoFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(beaconInfoFile);
            fos.write(beaconInfo.getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            Log.e(TAG, "Cannot write beacon info", e);
            // Returning before the broadcast means the receiver is never woken without freshly
            // written info.
            return;
        }

        // The intent names the receiver class directly, so it needs no action and no intent
        // filter.
        context.sendBroadcast(new Intent(context, BeaconBroadcastReceiver.class));
    }

    @ReactMethod
    public void stopMonitoring() {
        Context context = mActivity.getApplicationContext();
        BeaconConsumer consumer = BeaconBroadcastReceiver.getConsumer();
        BeaconManager manager = BeaconManager.getInstanceForApplication(context);
        // Iterates over a copy, so removing regions with stopMonitoring cannot disturb the
        // collection being looped over.
        for (Region region : new ArrayList<>(manager.getMonitoredRegions())) {
            manager.stopMonitoring(region);
        }
        // Unbinding is skipped when the receiver holds no consumer, while regions and stored info
        // are still cleared.
        if (consumer != null) {
            manager.unbind(consumer);
        }
        BeaconBroadcastReceiver.deleteBeaconInfo(context);
    }
}
