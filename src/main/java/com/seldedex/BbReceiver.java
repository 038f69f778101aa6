package com.seldedex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The receiver MainActivity keeps in its mReceiver field. Nothing registers it, so it only logs
 * what it would receive.
 */
public class BbReceiver extends BroadcastReceiver {
    private static final String TAG = "BbReceiver";

    /**
     * Logs only the intent's action; the context and any extras are never read.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive " + intent.getAction());
    }
}
