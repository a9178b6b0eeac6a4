/*
 * Returns true only on the first call while "firstLoad" is unset: it reads the flag with a default
 * of true and stores false at once, so every later call returns false.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.SharedPreferences;

public class StartupState {
    public static boolean isFirstLoad(Activity activity) {
        SharedPreferences preferences = CommonUtils.getPreferences(activity);
        boolean firstLoad = preferences.getBoolean("firstLoad", true);
        preferences.edit().putBoolean("firstLoad", false).apply();
        return firstLoad;
    }
}
