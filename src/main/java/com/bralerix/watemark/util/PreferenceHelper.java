/*
 * Gives typed access to SharedPreferences files in private mode. get and put must agree on the
 * type used for each key: put stores by the runtime class of value, and get reads by the runtime
 * class of defaultValue. A key saved as an Integer but read with a Long default makes
 * SharedPreferences throw ClassCastException.
 */
package com.bralerix.watemark.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in named SharedPreferences files. The type of a value is taken from
 * the default given to get, or from the value given to put.
 */
public class PreferenceHelper {

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String fileName, String key, T defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Long) {
            return (T) Long.valueOf(sp.getLong(key, (Long) defaultValue));
        } else if (defaultValue instanceof Float) {
            return (T) Float.valueOf(sp.getFloat(key, (Float) defaultValue));
        }
        // A default of any other type, such as a Double, reaches the String cast here and throws
        // ClassCastException.
        return (T) sp.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Anything else, null and Double included, is stored as its String.valueOf text (null
            // becomes "null", 2.5d becomes "2.5"), so it can only be read back as a String.
            editor.putString(key, String.valueOf(value));
        }
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // get straight afterwards already sees the new value.
        editor.apply();
    }
}
