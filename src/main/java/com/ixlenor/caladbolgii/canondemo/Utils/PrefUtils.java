/*
 * Reads and writes string, boolean and integer values in one private shared-preferences file,
 * using the names in Keys. Getters take any Context and return the caller's default when the key
 * is absent. Setters need an Activity and write with apply, so the new value is seen by later
 * reads at once while the disk write happens in the background.
 */
package com.ixlenor.caladbolgii.canondemo.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {

    /**
     * Every method opens this same file, so all keys share one namespace.
     */
    private static final String PREF_NAME = "com.moblemindinc.canonagm";

    public interface Keys {
        String USER_ID = "user_id";
        String USER_NAME = "user_name";
        String PASSWORD = "pass";
        String USER_TYPE = "user_type";
        String FIRST_TIME = "first_time";
        String SIGN_IN = "sign_in";
        String FIRST_NAME = "first_name";
        String LAST_NAME = "last_name";
    }

    public static String getStringPreference(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setStringPreference(Activity activity, String key, String value) {
        SharedPreferences pref = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putString(key, value).apply();
    }

    /**
     * A null default unboxes to boolean and throws NullPointerException.
     */
    public static Boolean getBooleanPreference(Context context, String key, Boolean defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setBooleanPreference(Activity activity, String key, Boolean value) {
        SharedPreferences pref = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean(key, value).apply();
    }

    /**
     * Reading a key stored with another type throws ClassCastException.
     */
    public static Integer getIntPreference(Context context, String key, Integer defValue) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void setIntPreference(Activity activity, String key, Integer value) {
        SharedPreferences pref = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(key, value).apply();
    }
}
