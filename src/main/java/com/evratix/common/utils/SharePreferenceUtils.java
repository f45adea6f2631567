/*
 * Typed get and save calls over one private preferences file, reached through the application
 * context. Each save opens an editor, puts one value and applies it. Objects go through a shared
 * Gson instance as JSON and bytes as NO_WRAP Base64, both kept as strings. A key must therefore be
 * read back with the same type it was saved with.
 */
package com.evratix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;

/**
 * The app's settings, in one preferences file. Objects are stored as JSON, bytes as Base64.
 */
public class SharePreferenceUtils {

    public static final String SHAREPREFERENCE_FILE_NAME = "ts_share_preference";

    private static final Gson GSON = new Gson();

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SHAREPREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return sp(context).getBoolean(key, defaultValue);
    }

    public static void setInterger(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * -100 when unset: RecordTimePreferences and RecordFragment2 read -100 as "no value yet".
     */
    public static int getInterger(Context context, String key) {
        return sp(context).getInt(key, -100);
    }

    public static void saveLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    /**
     * 0 when unset.
     */
    public static Long getLong(Context context, String key) {
        // Unset keys give 0, which cannot be told from a saved 0.
        return sp(context).getLong(key, 0L);
    }

    public static void saveObject(Context context, String key, Object value) {
        // A null value is put as a null string, which removes the key.
        sp(context).edit().putString(key, value == null ? null : GSON.toJson(value)).apply();
    }

    public static <T> T getObject(Context context, String key, Class<T> cls) {
        String json = sp(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Malformed JSON or a type mismatch throws a runtime exception, which is turned into
            // null like a missing key.
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void saveBytes(Context context, String key, byte[] bytes) {
        sp(context).edit().putString(key, bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP)).apply();
    }

    public static byte[] getBytes(Context context, String key) {
        String value = sp(context).getString(key, null);
        // Decodes with the same NO_WRAP flag the save used; a value that is not Base64 throws.
        return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
