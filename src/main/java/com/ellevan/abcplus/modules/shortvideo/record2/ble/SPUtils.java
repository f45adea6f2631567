/*
 * Thin helpers over the private SharedPreferences file PREFS_NAME. put and get choose the typed
 * accessor from the runtime class of the value or the default, remove and clearAll commit
 * synchronously, and the clk_records map is kept as a single JSON string under KEY_CLK_RECORDS.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 *
 * 这是一个简单的SharedPreference工具类，直接保存基本数据类型
 *
 */
public class SPUtils {

    public static final String PREFS_NAME = "share_date";
    public static final String KEY_BLE_HEAD_PREFIX = "ble_head_";
    public static final String KEY_BLE_NAME_PREFIX = "ble_name_";
    public static final String KEY_BLE_NAME2_PREFIX = "ble_name2_";
    public static final String KEY_CLK_RECORDS = "clk_records";
    public static final String KEY_CURRENT_RECORD_TIME = "current_record_time";

    /**
     * 存储
     */
    public static void put(Context context, String key, Object object) {
        // Dispatches on the simple class name, so only String, Integer, Boolean, Float and Long
        // are stored. Any other type applies an empty edit, and a null object throws
        // NullPointerException here.
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        }
        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        }
        if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        }
        if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        }
        if ("Long".equals(type)) {
            editor.putLong(key, ((Long) object).longValue());
        }
        // apply writes to disk asynchronously, unlike the commit used by remove and clearAll,
        // which blocks until written.
        editor.apply();
    }

    /**
     * 获取Object类型的值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        // The default decides which typed getter is used, so it must be non-null and of the stored
        // type. A default of any other type returns null, and reading a key stored with a
        // different type throws ClassCastException.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        }
        if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

    public static void remove(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void clearAll(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Removes every key in this preference file, including the clk_records map.
        sharedPreferences.edit().clear().commit();
    }


    /**
     * Returns null, not an empty map, when nothing has been stored. Malformed JSON is not caught
     * here, so the Gson exception reaches the caller.
     */
    public static LinkedHashMap<String, ArrayList<RecordBean>> getClkRecords(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        Type type = new TypeToken<LinkedHashMap<String, ArrayList<RecordBean>>>() {
        }.getType();
        String jsonString = sp.getString(KEY_CLK_RECORDS, null);
        LinkedHashMap<String, ArrayList<RecordBean>> resultMap  = null;
        if(jsonString != null){
            resultMap =  gson.fromJson(jsonString, type);
        }
        return resultMap;
    }

    public static void putClkRecords(Context context, LinkedHashMap<String, ArrayList<RecordBean>> clkRecords) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Serialised with the same generic type that getClkRecords parses, so a stored map reads
        // back with RecordBean elements.
        String jsonString = new Gson().toJson(clkRecords, new TypeToken<LinkedHashMap<String, ArrayList<RecordBean>>>() {}.getType());
        editor.putString(KEY_CLK_RECORDS, jsonString);
        editor.apply();
    }

}
