/*
 * Exposes a React Native module, named GcmRegistration to JavaScript, that fetches the device's
 * push token and creates the "messages" notification channel. Its constants expose the message
 * UUID of the intent that launched the activity, so a notification tap made by
 * BBDGcmListenerService can be detected at startup. The Activity passed to the constructor
 * supplies both that intent and the application context used for the token request.
 */
package com.seldedex.gcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.util.HashMap;
import java.util.Map;

public class BBDGcmModule extends ReactContextBaseJavaModule {

    private static final String TAG = "BBDGcmModule";

    private static final String[] TOPICS = {"global"};

    private Activity mActivity;
    private ReactApplicationContext mReactContext;

    public BBDGcmModule(ReactApplicationContext reactContext, Activity activity) {
        super(reactContext);
        mActivity = activity;
        mReactContext = reactContext;
    }

    /**
     *  Called through React to register this device with GCM
     *  @method getGcmToken
     * */
    @ReactMethod
    public void getGcmToken(Promise promise) {
        String gcmToken = null;
        // The sender id comes from a string resource found by name at runtime.
        int senderIdResId = mReactContext.getResources().getIdentifier("gcm_sender_id", "string", mReactContext.getPackageName());
        String gcmSenderId = mReactContext.getResources().getString(senderIdResId);

        try {
            Log.d(TAG, "try to start service");
            InstanceID instanceID = InstanceID.getInstance(mActivity.getApplicationContext());
            // getToken blocks on a network exchange with Google Play services and throws on
            // failure, which rejects the promise.
            gcmToken = instanceID.getToken(gcmSenderId,GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Log.d(TAG, "GCM Registration Token received");


        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            promise.reject(e);
            return;
        }

        // On success JavaScript receives a map whose only key is push_token.
        WritableMap response = Arguments.createMap();
        response.putString("push_token", gcmToken);
        promise.resolve(response);
    }

    @Override
    public String getName() {
        return "GcmRegistration";
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Reads message_uuid, which the listener service puts on the MainActivity intent when a
        // notification is tapped.
        Intent activityIntent = mActivity.getIntent();
        if (activityIntent != null) {
            // Without that extra the value stored is null.
            constants.put("launchNotification", activityIntent.getStringExtra("message_uuid"));
        }

        return constants;
    }

    @ReactMethod
    public void createNotificationChannel(){
        // Notification channels exist only from Android O (API 26); below that nothing happens and
        // notifications need no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The id "messages" is the one the listener's notification builder posts to.
            NotificationChannel notificationChannel = new NotificationChannel("messages", "Messages", importance);
            notificationChannel.setDescription("Messages sent about what is going on.");

            NotificationManager notificationManager = getReactApplicationContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
