/*
 * Static wrappers that read and write single typed values in one private SharedPreferences file.
 * Each call looks the file up again through the given context, so callers share state only through
 * key names. Getters return the supplied default when a key is absent. Writes use apply, which
 * makes the new value visible to later reads in the process at once and saves it to disk in the
 * background.
 */
package com.dordevex.smarttools.nova.gpscamera.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDefaults {

    /**
     * Every method uses this file name. Changing it points all reads at a different file, so
     * stored values would fall back to their defaults.
     */
    private static final String PREFS_NAME = "Binoculars";

    /**
     * The private constructor keeps the class from being instantiated, since it has only static
     * members.
     */
    private UserDefaults(){

    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException
     * instead of returning the default.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue){
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getBoolean(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue){
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getFloat(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue){
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue){
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue){
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPrefs.getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean newValue) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(key, newValue);
        // apply returns before the disk write finishes, but a following getBoolean in the same
        // process already sees newValue.
        editor.apply();
    }

    public static void putFloat(Context context, String key, float newValue) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putFloat(key, newValue);
        editor.apply();
    }

    public static void putInt(Context context, String key, int newValue) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(key, newValue);
        editor.apply();
    }

    public static void putLong(Context context, String key, long newValue) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putLong(key, newValue);
        editor.apply();
    }

    public static void putString(Context context, String key, String newValue) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // A null value leaves any existing entry unchanged rather than deleting it. removeKey is
        // the way to clear a key.
        if (newValue != null) {
            editor.putString(key, newValue);
        }
        editor.apply();
    }

    /**
     * After removal, each getter returns whatever default the caller passes.
     */
    public static void removeKey(Context context, String key)  {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(key);
        editor.apply();
    }


}
