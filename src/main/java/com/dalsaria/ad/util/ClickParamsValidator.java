package com.dalsaria.ad.util;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Device identity for the ad server, and the check that an ad's click params name something that
 * can be opened.
 */
public final class ClickParamsValidator {
    private ClickParamsValidator() {
    }

    /**
     * True when the target of the click params (class of the named package or of this app, or
     * package and action, as AdSdk.launchIntent reads them) resolves to an installed activity.
     */
    public static boolean validate(Context context, String clickParams) {
        if (TextUtils.isEmpty(clickParams)) {
            return false;
        }
        Intent intent = new Intent();
        // Pairs are "key:value" split on the first colon, so values may hold colons. Pairs without
        // a colon and unknown keys are skipped; a repeated key keeps its last value.
        for (String pair : clickParams.split(",")) {
            String[] kv = pair.split(":", 2);
            if (kv.length < 2) {
                continue;
            }
            if (kv[0].equals("packageName")) {
                intent.setPackage(kv[1]);
            } else if (kv[0].equals("class")) {
                // At first this puts the class under this app's package.
                intent.setClassName(context, kv[1]);
            } else if (kv[0].equals("actionName")) {
                intent.setAction(kv[1]);
            }
        }
        // With a package given too, the class moves under that package:
        // "packageName:a.b,class:a.b.Main" resolves a.b/a.b.Main.
        if (intent.getComponent() != null && intent.getPackage() != null) {
            intent.setClassName(intent.getPackage(), intent.getComponent().getClassName());
        }
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Any runtime failure, such as a missing Wi-Fi service, gives an empty string.
     */
    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (RuntimeException e) {
            return "";
        }
    }
}
