/*
 * Saves and reads single values in the private "cache_data" preferences file, choosing the typed
 * accessor from the runtime class of the value or the default.
 */
package me.meia.meiaedu.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencedUtils {
    private static final String FILE_NAME = "cache_data";

    public static void saveData(Context context, String key, Object value) {
        LogUtils.e("放入缓存：" + key);
        // A null value throws NullPointerException here; types other than Integer, Boolean,
        // String, Float and Long, e.g. Double, put nothing, and apply still runs the empty edit.
        String type = value.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) value);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) value);
        } else if ("String".equals(type)) {
            editor.putString(key, (String) value);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) value);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) value);
        }
        // apply updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }

    public static Object getData(Context context, String key, Object defObject) {
        LogUtils.e("取缓存：" + key);
        // The default's type picks the getter, so it must match what was stored; a key saved as
        // Integer read with a Long default makes getLong throw ClassCastException.
        String type = defObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defObject);
        } else if ("String".equals(type)) {
            return sp.getString(key, (String) defObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defObject);
        }

        // Reached only for a default of an unsupported type.
        return null;
    }
}
