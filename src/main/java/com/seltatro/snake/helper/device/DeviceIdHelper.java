package com.seltatro.snake.helper.device;

import android.text.TextUtils;

import com.seltatro.snake.helper.prefs.PreferenceManager;

import java.util.UUID;

/**
 * The device id that the account server knows this device by; made once and kept in the prefs.
 */
public class DeviceIdHelper {
    private static final String KEY_DID = "device_id";

    public static synchronized String getDid() {
        String did = PreferenceManager.getInstance().getString(KEY_DID);
        // getString gives "" for a missing key, so empty counts as no id.
        if (TextUtils.isEmpty(did)) {
            resetDid();
            // Read back at once; apply updates the in-memory prefs before it returns.
            did = PreferenceManager.getInstance().getString(KEY_DID);
        }
        return did;
    }

    public static synchronized void resetDid() {
        // A new random id replaces the old one for all later calls.
        PreferenceManager.getInstance().putString(KEY_DID, UUID.randomUUID().toString());
    }
}
