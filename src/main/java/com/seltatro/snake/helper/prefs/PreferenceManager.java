/*
 * Wraps the application's default SharedPreferences behind a lazily created singleton. Writes use
 * apply, so they return at once and reach disk in the background. Reads take a caller default,
 * except strings.
 */
package com.seltatro.snake.helper.prefs;

import android.content.SharedPreferences;

import com.seltatro.snake.rtv.RTVHelper;

/**
 * The app's one preference store (settings, game mode, guide and skin choices).
 */
public class PreferenceManager {
    private static PreferenceManager instance;
    private final SharedPreferences prefs;

    private PreferenceManager() {
        // The application context keeps the prefs valid whichever screen asks first.
        prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RTVHelper.getApplication());
    }

    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        // A missing key returns "", so callers test for emptiness rather than null.
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
