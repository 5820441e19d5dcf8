/*
 * Reads and writes strings in the private preferences file named droidlib. putString uses commit,
 * so it writes synchronously and returns whether the write succeeded; getString returns null for a
 * missing key.
 */
package com.pelrizo.droidlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "droidlib";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        return preferences(context).edit().putString(key, value).commit();
    }

    /**
     * @return 保存的值，没有时为null
     */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, null);
    }
}
