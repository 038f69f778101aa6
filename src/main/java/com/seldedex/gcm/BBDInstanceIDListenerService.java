/*
 * Receives push-token refresh callbacks from Google Play services, and on each one only writes a
 * debug log line.
 */
package com.seldedex.gcm;

import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class BBDInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "BBDInstanceIDListenServ";

    @Override
    public void onTokenRefresh() {
        try {
            Log.d(TAG, "we need to implement this");
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }

    }

}
