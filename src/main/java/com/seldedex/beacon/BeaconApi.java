package com.seldedex.beacon;

import android.util.Log;

import com.google.gson.JsonParser;
import com.seldedex.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The beacon info JS handed over, and the beacon messages endpoint it names.
 */
public class BeaconApi {
    private static final String TAG = "BeaconApi";

    /**
     * The beacon info JSON, {"url": ..., "beacons": [...]}, or null when there is none.
     */
    public static String getBeaconsForMonitoring() {
        return BeaconBroadcastReceiver.readBeaconInfo(MainApplication.mContext);
    }

    /**
     * GETs the messages of a beacon: a JSON array of {"title", "uuid"}, or "[]" when the request fails.
     */
    public static String getBeaconInfo(String beaconUuid) {
        // Needs stored beacon info with a "url". The uuid is appended as is, e.g. url
        // ".../beacons/" and uuid "r1" request ".../beacons/r1".
        String baseUrl = new JsonParser().parse(getBeaconsForMonitoring()).getAsJsonObject().get("url").getAsString();

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + beaconUuid).openConnection();
            // Any status other than 200, including other 2xx codes, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Server returned HTTP " + connection.getResponseCode());
                return "[]";
            }

            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            input.close();

            // The body is returned as UTF-8 text without being parsed.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Network errors give the same "[]" as a bad status, so callers cannot tell the two
            // apart.
            return "[]";
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
