/*
 * Reads and writes typed values in one private SharedPreferences file. The typed getter or putter
 * is chosen from the runtime class of the default or the value. A key must be read with a default
 * of the same type it was written with, since SharedPreferences throws ClassCastException on a
 * type mismatch. Writes use apply, so they reach disk asynchronously, but a later getParam in the
 * same process already sees them.
 */
package com.zenvetro.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences helper. Every call uses the Context it is given, so it also works before the
 * SDK has set Constant.ctx.
 */
public class SPUtils {
    /**
     * Every call opens this same file, so keys are shared across the whole SDK.
     */
    private static final String FILE_NAME = "zenvetro_sdk";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads a value of the default's type (String, Integer, Boolean, Float or Long); a missing key
     * gives the default back.
     */
    public static Object getParam(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Any default that is not one of the four types above must be a String or null here. A
        // missing key with a null default returns an empty string, not null.
        String value = sp.getString(key, (String) defaultValue);
        return value == null ? "" : value;
    }

    /**
     * Stores the value by its type; any other type is stored as its text.
     */
    public static void putParam(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // A Double 1.5, for example, is stored as the text "1.5" and must be read back with a
            // String default.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    /**
     * Removing a missing key does nothing.
     */
    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
