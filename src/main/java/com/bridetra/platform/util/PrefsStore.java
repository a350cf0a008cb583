/*
 * Keeps one shared store over the app's private preferences file; reads fall back to "" and each
 * write goes through its own editor and is applied asynchronously.
 */
package com.bridetra.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The platform's saved values (SharedPreferences "bdp_platform_prefs"); a missing string is "".
 */
public class PrefsStore {

    private static PrefsStore instance;
    private final Context app;
    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        app = context.getApplicationContext();
        prefs = app.getSharedPreferences("bdp_platform_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsStore getInstance(Context context) {
        // A context from a different application object replaces the instance; contexts of the
        // same app share it, since only the application context is compared.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
