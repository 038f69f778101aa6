/*
 * Sends one JSON body by HTTP PUT on a background thread to a URL built from two strings, then
 * logs the response status. The caller passes the base URL and an id to execute, and the task
 * joins them into the request URL.
 */
package com.seldedex.geofence;

import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpPut extends AsyncTask<String, Void, Boolean> {
	private final static String TAG = "RegionApiRequest";

    private JSONObject mData = null;
    public HttpPut(JSONObject data) {
        mData = data;
    }

	@Override
	protected Boolean doInBackground(String... params) {
        // The two params are joined with no separator, so the base must already end with one: a
        // base of "regions/" and an id of "7" give "regions/7".
        String dataUrl = params[0] + params[1];
        Log.d(TAG, dataUrl);

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(dataUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // With no body, the connection keeps its default GET method and nothing is written.
            if (mData != null) {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("PUT");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");

                // writeBytes keeps only the low byte of each char, so the JSON text must be plain
                // ASCII to arrive intact.
                DataOutputStream os = new DataOutputStream(urlConnection.getOutputStream());
                os.writeBytes(mData.toString());
                os.flush();
                os.close();
            }

            urlConnection.connect();
            // Any status other than 200 is logged as a failure, including other 2xx codes such as
            // 204.
            if (urlConnection.getResponseCode() != 200)
                Log.e(TAG, "request failed, " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
            else
                Log.d(TAG, "Successful PUT, " + urlConnection.getResponseCode() + " " + urlConnection.getResponseMessage());
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs whether or not an IOException was thrown, so the connection
            // is released either way.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
		return false; // the result is not used
	}

    protected void onPostExecute(String s) {}
}
