package com.seldedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.seldedex.MainApplication;

/**
 * Keeps the uuids of pushed messages in the app's preferences until JS resets them, so a message
 * that came while the app was closed is still there at the next resume.
 */
public class PendingMessagesUtil {
    private static final String KEY = "pending_messages";

    public static void addMessage(String uuid, Context context) {
        SharedPreferences pref = getPreferences(context);
        // A missing key starts a new array. Duplicate uuids are kept, and a stored value that is
        // not a JSON array throws.
        JsonArray messages = new JsonParser().parse(pref.getString(KEY, "[]")).getAsJsonArray();
        messages.add(uuid);
        // commit writes synchronously, so the uuid is stored before this method returns.
        pref.edit().putString(KEY, messages.toString()).commit();
    }

    /**
     * The pending uuids as a JSON array string, or null when there are none.
     */
    public static String getMessages(Context context) {
        return getPreferences(context).getString(KEY, null);
    }

    public static void reset(Context context) {
        // The key is removed rather than emptied, so getMessages returns null afterwards, not
        // "[]".
        getPreferences(context).edit().remove(KEY).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(MainApplication.PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
