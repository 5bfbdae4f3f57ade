/*
 * Stores and reads a boolean flag in a SharedPreferences file named by fileName.
 */
package com.welnelio.vinaresearch.extras;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstTime {
    private final String fileName;//tên file
    private final int mode;//mode đọc ghi
    private boolean defaultValue;
    private final Context context;

    public FirstTime(Context context, String fileName, int mode) {
        this.fileName = fileName;
        this.mode = mode;
        this.context = context;
    }

    public void saveToPreference(boolean bool) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, mode).edit();
        // The value is written under a key equal to the file name, so readFromPreference finds it
        // only when passed fileName as the key.
        editor.putBoolean(fileName, bool);
        editor.apply();
    }

    public boolean readFromPreference(String key) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, mode);
        // defaultValue is never assigned, so a missing key reads as false.
        return preferences.getBoolean(key, this.defaultValue);
    }

}
