/*
 * Tracks which downloaded bundle ids are valid, which one is current, and where bundles live on
 * disk. Two preference stores are used: the default shared preferences hold the shell version and
 * the shipped bundle id from the build_settings XML defaults, while the private "BundleManagement"
 * store holds the valid list as a JSON array and the chosen current id. The constructor resets the
 * default store whenever the shell version resource differs from the stored one. The shell
 * version, build uuid and app version come from string resources looked up by name.
 */
package com.seldedex.bundle;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Manages all the calculation and storage around bundle ids, both the ones that are available and
 * tracking the current Id
 */

public class ValidatedBundles {
    private static final String PREF_NAME = "BundleManagement";
    private static final String VALID_BUNDLES = "valid_bundles";
    private static final String CURRENT_BUNDLE = "current_bundle";

    private static final Type LIST_TYPE = new TypeToken<List<String>>(){}.getType();

    private SharedPreferences mPreferences;
    private Context mContext;

    public ValidatedBundles(Context context) {
        mContext = context;
        // Must run before anything reads the shipped bundle id, because this step fills the
        // default preferences.
        initializeDefaultPreferences();
        mPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Check if the shell version has changed and blow out any preferences that exist if it has.
     * */
    private void initializeDefaultPreferences() {
        int id = mContext.getResources().getIdentifier("build_settings", "xml", mContext.getPackageName());
        int shellId = mContext.getResources().getIdentifier("shell_version", "string", mContext.getPackageName());
        String shellVersion = mContext.getString(shellId);
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // On first launch nothing is stored, so the empty default differs from the resource and
        // the reset branch runs.
        if(defaultPrefs.getString("shell_version", "").equals(shellVersion)) {
            // With readAgain false, the XML defaults are applied only if they were never applied
            // before, which leaves stored values alone.
            PreferenceManager.setDefaultValues(mContext, id, false);
        } else {
            // Blow out the app prefs
            defaultPrefs.edit().clear().commit();

            // Make sure we set this again on the new sharedpreferences
            PreferenceManager.setDefaultValues(mContext, id, true);
            // Stored after clearing and re-applying, so the next start with the same shell version
            // takes the other branch; only the default store is cleared, and the private store
            // keeps its valid list.
            defaultPrefs.edit().putString("shell_version", shellVersion).commit();
        }
    }

    public String getBundleDirectory() {
        // getDir creates the private directory if needed; the trailing slash lets callers append
        // an id directly.
        return mContext.getDir("bundles", Context.MODE_PRIVATE).getAbsolutePath() + "/";
    }

    /**
     * Canonical paths resolve "..", so an id of "../x" lands outside the bundles directory and is
     * rejected, while an empty id resolves to the directory itself and is allowed. The directory
     * is then created and its path returned without a trailing slash.
     */
    public String getBundleDirectoryWithVersion(String version) {
        String path = getBundleDirectory()+ version +"/";
        File file = new File(path);
        try {
            String basePath = new File(getBundleDirectory()).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if(!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Invalid bundle id: " + version);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid bundle id: " + version, e);
        }
        file.mkdirs();

        return file.getAbsolutePath();
    }

    public String getShippedBundleId() {
        // Reads current_bundle from the default store, which the XML defaults fill, or "" if none
        // is set.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(CURRENT_BUNDLE, "");
    }

    public String getShellVersion() {
        int id = mContext.getResources().getIdentifier("shell_version", "string", mContext.getPackageName());
        return mContext.getResources().getString(id);
    }

    public String getBuildUUID() {
        int id = mContext.getResources().getIdentifier("build_uuid", "string", mContext.getPackageName());
        return mContext.getResources().getString(id);
    }

    public String getAppVersion() {
        int id = mContext.getResources().getIdentifier("app_version", "string", mContext.getPackageName());
        return mContext.getResources().getString(id);
    }

    public String getCurrentBundleId() {
        String bundleId = mPreferences.getString(CURRENT_BUNDLE, "");

        // Empty means no bundle was chosen yet, so the shipped id from the defaults is used.
        if(bundleId.isEmpty()) {
            return getShippedBundleId();
        }

        return bundleId;
    }

    public List<String> getValidBundles() {
        Gson gson = new Gson();

        // Each call parses a fresh list, which add and remove mutate and then write back whole.
        String jsonString = mPreferences.getString(VALID_BUNDLES, "[]");
        JsonArray arrayObject = new JsonParser().parse(jsonString).getAsJsonArray();

        return gson.fromJson(arrayObject, LIST_TYPE);
    }

    public boolean isValidBundle(String version) {
        List<String> validVersions = getValidBundles();
        return validVersions.contains(version);
    }

    protected void addToValidBundles(String version) {
        List<String> bundles = getValidBundles();

        // A duplicate id is skipped and nothing is written.
        if(!bundles.contains(version)) {
            bundles.add(version);
            Gson gson = new Gson();
            mPreferences.edit().putString(VALID_BUNDLES, gson.toJson(bundles, LIST_TYPE)).commit();
        }
    }

    protected void removeFromValidBundles(String version) {
        List<String> bundles = getValidBundles();

        // Removes one occurrence and writes only if the id was present.
        if(bundles.remove(version)) {
            Gson gson = new Gson();
            mPreferences.edit().putString(VALID_BUNDLES, gson.toJson(bundles, LIST_TYPE)).commit();
        }
    }

    /**
     * Marks the id valid, then makes it current; the return value is commit's result, true once
     * written to disk.
     */
    public boolean setCurrentBundle(String version) {
        addToValidBundles(version);
        return mPreferences.edit().putString(CURRENT_BUNDLE, version).commit();
    }
}
