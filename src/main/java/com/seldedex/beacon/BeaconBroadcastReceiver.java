/*
 * Starts AltBeacon region monitoring when a broadcast arrives and turns region entries into
 * notifications. onReceive sets the shared BeaconManager's scan timing and beacon layout, then
 * binds one static consumer. When the beacon service connects, that consumer installs a monitor
 * notifier, fetches the beacon list from BeaconApi and starts monitoring one region per entry.
 * Entering a region fetches that region's messages and posts one notification per message; each
 * notification opens the app's launcher activity with the message in its extras. A determined
 * INSIDE state starts ranging the region and OUTSIDE stops it, while two static helpers read or
 * delete a beacons.json file in the app's data directory.
 */
package com.seldedex.beacon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

public class BeaconBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "BeaconBroadcastReceiver";

    /**
     * Created once by onReceive with the application context and kept across broadcasts, so every
     * later bind reuses the same consumer and its notification counter.
     */
    private static BeaconConsumer consumer;

    public static BeaconConsumer getConsumer() {
        return consumer;
    }
    /**
     * Removes <app data dir>/beacons.json; if the file is missing, delete just returns false,
     * which is ignored here.
     */
    public static void deleteBeaconInfo(Context context) {
        File beaconInfoFile = new File("/data/data/"+context.getApplicationContext().getPackageName()+"/beacons.json");

        beaconInfoFile.delete();
    }
    /**
     * Reads the whole beacons.json file into a string using the platform default charset, and
     * returns null if the file can't be opened or read.
     */
    public static String readBeaconInfo(Context context) {
        try {
            File beaconInfoFile = new File("/data/data/"+context.getApplicationContext().getPackageName()+"/beacons.json");
            FileInputStream fis = new FileInputStream(beaconInfoFile);

            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();

            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();

            return null;
        }
    }
    /**
     * Binds the beacon service through the stored application context and, once connected, drives
     * monitoring; as an inner class it is created from a receiver instance in onReceive.
     */
    private class InternalBeaconConsumer implements BeaconConsumer {
        /**
         * Counts posted notifications; it is incremented before each notify, so ids start at 1 and
         * don't repeat while this consumer lives, letting several messages show side by side.
         */
        private int notificationId = 0;
        private Context context;

        public InternalBeaconConsumer(Context context) {
            this.context = context;
        }

        @Override
        public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
            Log.d(TAG, "BIND Broadcast Service ");
            return context.getApplicationContext().bindService(intent, connection, mode);
        }

        @Override
        public void unbindService(ServiceConnection connection) {
            Log.d(TAG, "UNBIND Broadcast Service ");
            context.getApplicationContext().unbindService(connection);
        }

        @Override
        public Context getApplicationContext() {
            return context;
        }

        @Override
        public void onBeaconServiceConnect() {
            Log.d(TAG, "onBeaconServiceConnect");

            // The same application-wide manager that onReceive configured, since context here is
            // the application context.
            final BeaconManager manager = BeaconManager.getInstanceForApplication(context);
            manager.setMonitorNotifier(new MonitorNotifier() {
                @Override
                public void didEnterRegion(final Region region) {
                    // The beacon API is asked off the main thread; one region entry at a time, so
                    // the notification ids stay in order.
                    AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "Entered region: " + region);

                            // The region's unique id is the "uuid" value from the monitoring list
                            // built below, so the API is asked about that entry.
                            String beaconApiResponse = BeaconApi.getBeaconInfo(region.getUniqueId());

                            Log.d(TAG, "API Response: " + beaconApiResponse);

                            // Expects a JSON array of objects with "title" and "uuid"; an empty
                            // array posts nothing.
                            JsonArray messageArray = new JsonParser().parse(beaconApiResponse).getAsJsonArray();

                            for(int i=0; i < messageArray.size(); i++) {
                                JsonObject messageJson = messageArray.get(i).getAsJsonObject();

                                String message = messageJson.get("title").getAsString();
                                String messageUuid = messageJson.get("uuid").getAsString();


                                JsonObject notificationData = new JsonObject();
                                notificationData.addProperty("title", message);
                                notificationData.addProperty("message_uuid", messageUuid);

                                Log.d(TAG, "Not in Foreground");

                                int iconId = context.getResources().getIdentifier("appicon", "drawable", context.getPackageName());
                                String appName = context.getString(context.getApplicationInfo().labelRes);

                                // Auto-cancel removes the notification when tapped; DEFAULT_ALL
                                // asks for the default sound, vibration and light.
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                        .setAutoCancel(true)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setTicker(message)
                                        .setContentTitle(appName)
                                        .setContentText(message)
                                        .setSmallIcon(iconId)
                                        .setContentIntent(buildPendingIntentForMessage(messageUuid, message));

                                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

                                // The pending intent was built above with the count before this
                                // increment, so the first message gets request code 0 and
                                // notification id 1, and the second gets 1 and 2.
                                notificationManager.notify(++notificationId, builder.build());
                            }
                        }
                    });
                }

                // Builds an intent for the app's launcher activity that carries the message and
                // its uuid. The request code is notificationId, which differs per message, so each
                // PendingIntent stays distinct; the system treats intents that differ only in
                // extras as the same one.
                private PendingIntent buildPendingIntentForMessage(String messageUuid, String message) {
                    Intent messageIntent = new Intent();
                    // Requires the package to have a launch intent, since
                    // getLaunchIntentForPackage returns null otherwise; the notification opens the
                    // same entry screen the launcher does.
                    ComponentName compName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent();
                    String activityName = compName.getClassName();

                    messageIntent.setClassName(context, activityName);
                    messageIntent.setPackage(context.getPackageName());
                    messageIntent.putExtra("message_uuid", messageUuid);
                    messageIntent.putExtra("message", message);
                    messageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK is needed to start an activity from a non-activity context;
                    // SINGLE_TOP hands the intent to an instance already on top instead of
                    // stacking a new one.
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                    // FLAG_ONE_SHOT lets this intent be sent only once.
                    return PendingIntent.getActivity(context, notificationId, messageIntent, PendingIntent.FLAG_ONE_SHOT);
                }
                @Override
                public void didExitRegion(Region region) {
                    Log.d(TAG, "Exited region: " + region);
                }

                @Override
                public void didDetermineStateForRegion(int state, Region region) {
                    Log.d(TAG, "didDetermineStateForRegion: " + region);

                    // Start or stop ranging depending on the region state
                    if (state == MonitorNotifier.INSIDE) {
                        try {
                            Log.d(TAG, "Beginning to auto range region: " + region);
                            manager.startRangingBeaconsInRegion(region);
                        }
                        catch (RemoteException e) {
                            Log.e(TAG, "Cannot turn on ranging for region during didDetermineState: " + region.getUniqueId(), e);
                        }
                    }
                    else if (state == MonitorNotifier.OUTSIDE) {
                        try {
                            manager.stopRangingBeaconsInRegion(region);
                        }
                        catch (RemoteException e) {
                            Log.e(TAG, "Cannot turn off ranging for region during didDetermineState: " + region.getUniqueId(), e);
                        }
                    }
                    else {
                        // Any other state value is only logged and leaves ranging as it was.
                        Log.d(TAG, "Unknown region state: " + state + " for region: " + region.getUniqueId());
                    }
                }
            });

            // One try covers fetching, parsing and the loop, so any exception, such as a missing
            // key or an unparsable identifier, stops at that entry and leaves regions already
            // started still monitored.
            try {
                // Expects a JSON object whose "beacons" array lists entries with "uuid",
                // "device_uuid" and optional "major" and "minor".
                String beaconInfo = BeaconApi.getBeaconsForMonitoring();

                JsonArray beaconsJson = new JsonParser().parse(beaconInfo).getAsJsonObject().get("beacons").getAsJsonArray();

                Log.d(TAG, "Begin reading beacon info");
                Log.d(TAG, "Beacon info JSON: " + beaconsJson.toString());


                for(int i = 0; i < beaconsJson.size(); i++) {
                    JsonObject beaconJson = beaconsJson.get(i).getAsJsonObject();

                    String uuid = beaconJson.get("uuid").getAsString();
                    // A missing major or minor stays null and becomes a null identifier, which
                    // AltBeacon treats as matching any value in that field.
                    String major = null, minor = null;

                    if(beaconJson.has("major")) {
                        major = beaconJson.get("major").getAsString();
                    }

                    if(beaconJson.has("minor")) {
                        minor = beaconJson.get("minor").getAsString();
                    }

                    String deviceUuid = beaconJson.get("device_uuid").getAsString();

                    Identifier apiUuid = Identifier.parse(deviceUuid);
                    Identifier mjr = major != null ? Identifier.parse(major) : null;
                    Identifier mnr = minor != null ? Identifier.parse(minor) : null;

                    // The entry's "uuid" becomes the region's unique id and "device_uuid" its
                    // first identifier; for example, an entry with only uuid and device_uuid
                    // monitors every beacon with that device_uuid, whatever its major and minor.
                    Region region = new Region(uuid, apiUuid, mjr, mnr);
                    manager.startMonitoringBeaconsInRegion(region);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing below API 18, then returns early if a consumer is already bound, so repeated
     * broadcasts don't reconfigure or rebind.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "GOT ON RECEIVE W/ INTENT " + intent.getAction());

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.d(TAG, "Not starting up beacon service because we do not have API version 18 (Android 4.3). We have " + Build.VERSION.SDK_INT);

            return;
        }

        // Replaces the calling thread's StrictMode policy with one that flags nothing.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        BeaconManager manager = BeaconManager.getInstanceForApplication(context.getApplicationContext());

        // A bound consumer means an earlier broadcast already started everything; returning here
        // also keeps the parser below from being added again.
        if(manager.isAnyConsumerBound()) {
            Log.d(TAG, "Already started. Ignoring intent.");
            return;
        }

        Log.d(TAG, "Should start");

        // Periods are in milliseconds: the foreground cycle is 1.2 s of scanning then 2.3 s idle,
        // and the background cycle is 10 s of scanning then 60 s idle. Background mode is switched
        // on, so the 10 s/60 s cycle applies.
        manager.setForegroundScanPeriod(1200);
        manager.setForegroundBetweenScanPeriod(2300);
        manager.setBackgroundScanPeriod(10000);
        manager.setBackgroundBetweenScanPeriod(60000);
        manager.setBackgroundMode(true);
        // The layout matches bytes 2-3, then reads three identifiers of 16, 2 and 2 bytes and a
        // one-byte power field; the identifier order matches the Region built from device_uuid,
        // major and minor.
        manager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        Log.d(TAG, "Manger is: " + manager);

        if(consumer == null) {
            Log.d(TAG, "Creating new internal beacon consumer");

            consumer = new InternalBeaconConsumer(context.getApplicationContext());
        }
        else {
            Log.d(TAG, "Internal beacon consumer already created");
        }

        Log.d(TAG, "Binding");

        // Binding leads the service to call onBeaconServiceConnect on the consumer, which starts
        // monitoring.
        manager.bind(consumer);
    }
}
