/*
 * Downloads a URL to a file path on a background thread and reports the result to a React
 * callback. doInBackground takes the URL and the path as its two parameters and returns either
 * "true" or an error message. onPostExecute then calls the callback with no arguments on success,
 * or with that message on failure.
 */
package com.seldedex.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "RNAsyncDownload";
    private Callback mCallback = null;

    public DownloadTask(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        // params must hold at least two strings: the URL first, then the target path.
        String urlString = params[0];
        String path = params[1];

        String ret = null;

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            Log.d(TAG, "Starting Connection to " + urlString);
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
                // This early return still runs the finally block, so the connection is
                // disconnected.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }
            Log.d(TAG, "Connected Successfully to " + urlString );

            Log.d(TAG, "Saving file to " + path);
            File file = new File(path);

            // If the delete fails, the download still goes on, and FileOutputStream overwrites the
            // file from the start.
            if (file.exists()) {
                Log.d(TAG, "Attempting to delete existing file");
                if (!file.delete()) {
                    Log.e(TAG, "Failed to delete existing file!");
                } else {
                    Log.d(TAG, "Existing file deleted");
                }

            }

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(file);

            byte data[] = new byte[1024];
            int count;
            // Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte body is
            // written as 1024, 1024 and 452 bytes.
            while ((count = input.read(data)) > 0) {
                output.write(data, 0, count);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The exception text becomes the result and is passed to the callback as the failure
            // message.
            ret = e.toString();
            Log.e(TAG,"Failed to do something here", e);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Failed to close open file streams", e);
            }

            if (connection != null) {
                connection.disconnect();
            }
        }

        if (ret != null) {
            return ret;
        } else {
            return "true";
        }
    }

    @Override
    protected void onPostExecute(String res) {
        // Success is signalled by the exact string "true"; any other result counts as an error
        // message.
        if (res.equals("true")) {
            Log.d(TAG, "Invoking callback, finished task");
            mCallback.invoke();
        }else{
            Log.d(TAG, "Failed to donwload database");
            mCallback.invoke(res);
        }
    }

}
