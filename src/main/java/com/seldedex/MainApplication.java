/*
 * Keeps the application context in a static field set in onCreate and registers itself for
 * activity lifecycle callbacks, recording in a static string whether the latest activity event was
 * a pause ("true") or a resume ("false"). Static helpers read and write a RegionUrl preference in
 * the "BbPref" file and read BuildConfig fields by reflection. Each helper uses mContext, so they
 * work only after onCreate has run.
 */
package com.seldedex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;

public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks {

    public static final String PREFERENCE_NAME = "BbPref";
    public static final String TAG = "BBDApplication";

    /**
     * Set once in onCreate; all static helpers read it.
     */
    public static Context mContext;
    /**
     * A string rather than a boolean; null until the first activity pause or resume.
     */
    public static String applicationOnPause;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed ");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        applicationOnPause = "true";
        Log.d(TAG, "onActivityPaused " + activity.getClass());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        applicationOnPause = "false";
        Log.d(TAG, "onActivityResumed " + activity.getClass());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, "onActivitySaveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d(TAG, "onActivityStopped");
    }

    public static String getRegionUrl() {
        // Returns an empty string when no region URL has been stored.
        SharedPreferences pref =  mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return pref.getString("RegionUrl","");
    }

    public static String setRegionUrl(String value) {
        // commit writes synchronously, so the value is on disk before it is returned to the
        // caller.
        SharedPreferences pref =  mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("RegionUrl", value);
        editor.commit();
        return value;
    }

    /**
     * Reads a public static field of the BuildConfig class in the application's package, e.g.
     * "DEBUG"; any failure, such as a missing class or field, is printed and yields null.
     */
    public static Object getBuildConfigValue(String fieldName) {
        try {
            Class<?> clazz = Class.forName(mContext.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(fieldName);
            return field.get(null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

}
