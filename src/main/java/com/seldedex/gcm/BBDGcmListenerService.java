/*
 * Handles Google Cloud Messaging pushes and picks among three outcomes using the content-available
 * flag and MainApplication.applicationOnPause. A silent push with the app in the foreground
 * reopens MainActivity carrying a database URL, while a silent push in the background is dropped.
 * A normal push is recorded as pending and then shown either as an in-app popup via MainActivity
 * or as a system notification on the "messages" channel.
 */
package com.seldedex.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.seldedex.MainActivity;
import com.seldedex.MainApplication;
import com.seldedex.utils.PendingMessagesUtil;

public class BBDGcmListenerService extends GcmListenerService {

    private static final String TAG = "BBDGcmListenerService";
    /**
     * Shared by every message in the process; it supplies notification ids when the payload has
     * none.
     */
    private static int mNotificationId = 0;

    @Override
    public void onMessageReceived(String from, Bundle data ) {
        String message = data.getString("message");
        String title = data.getString("title");
        String message_uuid = data.getString("message_uuid");
        String db_url = data.getString("db_url");
        String silent_notification = data.getString("content-available", "0");
        // The flag defaults to "0", so ordinary pushes count as not silent; a non-numeric value
        // throws NumberFormatException.
        int silent_push = Integer.parseInt(silent_notification);


        Log.d(TAG, "message received");

        // The foreground test requires the static string to be exactly "false"; null or any other
        // value counts as paused.
        if(silent_push == 1 && ( (MainApplication.applicationOnPause != null) && MainApplication.applicationOnPause.equals("false") )){
            sendSilentNotification(db_url);
        } else if(silent_push != 1) {
            // The UUID is recorded before any UI is shown, so it is stored even if the user never
            // opens the notification.
            PendingMessagesUtil.addMessage(message_uuid, this.getApplicationContext());
            // The fallback argument is evaluated first, so the counter rises on every normal push
            // even when notification_id is supplied; with the counter at 0 and no id, the id
            // becomes 1.
            int notifyId = Integer.parseInt( data.getString( "notification_id", String.valueOf( ++mNotificationId ) ) );

            sendNotification(message,title,message_uuid, notifyId);
        }
    }

    private void sendSilentNotification(String db_url){
        Log.d(TAG, "Silent push");

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service, and SINGLE_TOP reuses a
        // MainActivity already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("db_url", db_url);
        intent.putExtra("silent_push", true);

        startActivity(intent);
    }

    private void sendNotification(String message, String title, String message_uuid, int notifyId ) {

        Intent intent = new Intent(this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("message", message);
        intent.putExtra("message_uuid", message_uuid);

        // In the foreground the message opens straight away as a popup, with no system
        // notification posted.
        if( (MainApplication.applicationOnPause != null) && MainApplication.applicationOnPause.equals("false") ){
            Log.d(TAG, "application on pause false");
            intent.putExtra("showPopUp"  ,  true);
            startActivity(intent);

        } else {
            Log.d(TAG, "application on pause true");

            // Looks up the icon by the name "notification" among the app's drawables.
            int smallIcon = getResources().getIdentifier("notification", "drawable", getPackageName());

            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Using notifyId as the request code keeps separate pending intents, and extras, for
            // distinct notifications; ONE_SHOT lets each be used only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setChannelId("messages");

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting with an id already on screen replaces that notification.
            notificationManager.notify(notifyId, notificationBuilder.build());

        }
    }
}
