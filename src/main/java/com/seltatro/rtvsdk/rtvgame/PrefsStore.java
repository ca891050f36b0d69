/*
 * Keeps one process-wide handle on the private "rtvprefs" SharedPreferences file and stores string
 * lists there as JSON array text.
 */
package com.seltatro.rtvsdk.rtvgame;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A simple wrapper for SharedPreferences to provide easy operation to store &
 * retrieve string list.
 */
public final class PrefsStore {
    
    private static final String PREFS_NAME = "rtvprefs";

    /**
     * Created by the first getInstance call with a non-null context and kept for the process;
     * later contexts are ignored.
     */
    private static PrefsStore instance;

    private final Context context;
    private final SharedPreferences prefs;

    public static PrefsStore getInstance() {
        // Returns null until some caller has passed a context.
        return getInstance(null);
    }

    public static PrefsStore getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    private PrefsStore(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public List<String> getStringList(String key) throws Exception{
        List<String> result = new ArrayList<String>();
        if (prefs != null) {
            // A missing key reads as "[]", giving an empty list; a stored value that is not JSON
            // array text makes JSONArray throw.
            String str = prefs.getString(key, "[]");
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                result.add(jsonArray.optString(i));
            }
        }
        return result;
    }

    public void putStringList(String key, List<String> values) throws Exception {
        if (prefs != null) {
            JSONArray jsonArray = new JSONArray();
            for (String v : values) {
                jsonArray.put(v);
            }
            SharedPreferences.Editor editor = prefs.edit();
            // The whole list is replaced as one JSON array string; commit writes synchronously.
            editor.putString(key, jsonArray.toString());
            editor.commit();
        }
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }
}
