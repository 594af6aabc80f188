/*
 * Persists one login flag in the default shared preferences. SetIsLogin writes it with apply,
 * which saves in the background without blocking the caller. GetIsLogin reads it back and returns
 * false when it was never written.
 */
package com.ralvilix.EmamRezaIsf;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPreferencesService {
    int Login = 1;
    public static void SetIsLogin(boolean Check, Context con) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("IsLogin", Check);
        editor.apply();
    }

    public static boolean GetIsLogin(Context con){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(con);
        return preferences.getBoolean("IsLogin", false);
    }
}
