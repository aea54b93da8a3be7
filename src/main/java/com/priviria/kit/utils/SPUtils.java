/*
 * Gives access to the app's default SharedPreferences through Utils.getApp(); each edit() call
 * returns a new Editor, which must be committed or applied for its changes to be saved.
 */
package com.priviria.kit.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPUtils {
    public static SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.getApp());
    }

    public static SharedPreferences.Editor edit() {
        return sp().edit();
    }
}
