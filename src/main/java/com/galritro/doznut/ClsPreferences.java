package com.galritro.doznut;

import android.content.Context;

/**
 * Reads and writes string values kept in the app's SharedPreferences files.
 */
public class ClsPreferences {

    public String getPreferences(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void setPreferences(Context context, String file, String key, String value) {
        // apply() writes to disk in the background, but reads in this process see the value at
        // once.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
