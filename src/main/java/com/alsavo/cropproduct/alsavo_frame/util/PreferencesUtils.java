/*
 * Thin wrappers over one private SharedPreferences file. Each call looks up the file by name
 * through the given Context, and writes use commit(), so they block until saved and report whether
 * the save succeeded.
 */
package com.alsavo.cropproduct.alsavo_frame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one preferences file shared by the whole app.
 */
public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "alsavo_frame";

    private static SharedPreferences get(Context context) {
        // MODE_PRIVATE limits access to this app.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * defaultValue comes back when the key was never written or was removed.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return get(context).getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public static boolean putString(Context context, String key, String value) {
        // commit() writes synchronously on the calling thread; false means the value did not reach
        // storage.
        return get(context).edit().putString(key, value).commit();
    }

    public static boolean putLong(Context context, String key, long value) {
        return get(context).edit().putLong(key, value).commit();
    }
}
