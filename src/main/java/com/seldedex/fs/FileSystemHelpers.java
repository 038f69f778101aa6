/*
 * Exposes a React Native module for file and database chores, with every database file kept in a
 * databases folder under the app's data directory. That folder is derived from the
 * DocumentDirectoryPath constant, which getConstants rebuilds on each call. A bundled asset can be
 * installed directly as platform.sqlite. A remote copy is first downloaded to temp.sqlite on the
 * thread pool, and only makeTemporaryDatabaseActive, called afterwards, puts it in place.
 * Callbacks receive an error message on failure or no arguments on success.
 */
package com.seldedex.fs;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.seldedex.utils.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class FileSystemHelpers extends ReactContextBaseJavaModule {

    private static final String DocumentDirectoryPath = "DocumentDirectoryPath";

    private static final String THREADED_DOWNLOAD_TASK = "threadedDownloadTask";
    private static final String TAG = "FileSystemHelpers";

    public FileSystemHelpers(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Pumps 1024-byte chunks until read reports no more data; neither stream is closed here, so
     * callers close them.
     */
    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * The asset is opened as dbName plus ".sqlite" but always written as platform.sqlite, so
     * "seed" copies seed.sqlite over the active database.
     */
    @ReactMethod
    public void installShippedDatabase(String dbName, Callback callback) {
        InputStream in = null;
        OutputStream out = null;
        String error = null;
        try {
            in = this.getReactApplicationContext().getAssets().open(dbName + ".sqlite");

            File outFile = new File(this.getInstalledDatabasePath() + "platform.sqlite");
            out = new FileOutputStream(outFile);
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
            error = e.getMessage();
        } finally {
            // The callback runs in finally, so JavaScript hears back exactly once whether the copy
            // succeeded or threw.
            if(error != null) {
                callback.invoke(error);
            } else {
                callback.invoke();
            }
            // Close failures are swallowed because the callback has already reported the result.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns at once; the DownloadTask takes the callback and writes to temp.sqlite beside the
     * active database on the shared thread pool.
     */
    @ReactMethod
    public void loadDatabaseFromURL(String url, Callback callback) {
        DownloadTask task = new DownloadTask(callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, this.getInstalledDatabasePath() + "temp.sqlite");
    }

    /**
     * Meant to run after loadDatabaseFromURL has finished writing temp.sqlite, which must then
     * exist or the open fails and its message is reported.
     */
    @ReactMethod
    public void makeTemporaryDatabaseActive(Callback callback) {
        InputStream in = null;
        OutputStream out = null;
        String error = null;
        try {
            in = new FileInputStream(new File(this.getInstalledDatabasePath() + "temp.sqlite"));

            File outFile = new File(this.getInstalledDatabasePath() + "platform.sqlite");
            File partFile = new File(outFile.getPath() + ".part");

            // The copy is written beside the active database, which it replaces only when complete.
            out = new FileOutputStream(partFile);
            copy(in, out);
            // renameTo signals failure by returning false rather than throwing, so it is turned
            // into an IOException to reach the error callback.
            if (!partFile.renameTo(outFile)) {
                throw new IOException("Cannot replace " + outFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = e.getMessage();
        } finally {
            if(error != null) {
                callback.invoke(error);
            } else {
                callback.invoke();
            }
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Rebuilds the constants map to get the data directory, creates the databases folder if
     * absent, and returns it with a trailing slash so file names can be appended directly.
     */
    private String getInstalledDatabasePath() {
        String path = this.getConstants().get(DocumentDirectoryPath) + "/databases/";
        new File(path).mkdirs();
        return path;
    }

    /**
     * Reads the data directory from the package's own ApplicationInfo; the lookup can throw
     * NameNotFoundException.
     */
    private String getDataDir() throws Exception {
        String packageName = this.getReactApplicationContext().getPackageName();
        PackageManager packageManager = this.getReactApplicationContext().getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
        return packageInfo.applicationInfo.dataDir;
    }

    /**
     * Replies in error-first style: null then the existence flag, or an error map alone.
     */
    @ReactMethod
    public void isFilePresent(String path, Callback callback) {
        try {
            File file = new File(path);
            callback.invoke(null, file.exists());
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(this.makeErrorPayload(e));
        }
    }

    @ReactMethod
    public void hasFullAccessToFile(String path, Callback callback) {
        try {
            File file = new File(path);
            // True only when the file is both readable and writable; a missing file gives false.
            callback.invoke(null, file.canRead() && file.canWrite());
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(this.makeErrorPayload(e));
        }
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put(THREADED_DOWNLOAD_TASK, "true");
        try {
            // If the package lookup fails, DocumentDirectoryPath is left out of the map and only
            // the download flag remains.
            constants.put(DocumentDirectoryPath, getDataDir());

        } catch(PackageManager.NameNotFoundException e) {
            Log.w("RNFileSystemHelpers", "Error Package name not found ", e);
            // do nothing
        } catch(Exception e) {
            e.printStackTrace();
            // do nothing
        }
        return constants;
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * The error map carries only the exception message under "message".
     */
    private WritableMap makeErrorPayload(Exception ex) {
        WritableMap error = Arguments.createMap();
        error.putString("message", ex.getMessage());
        return error;
    }
}
