/*
 * Base64 helpers that use the URL-safe alphabet and add no line breaks.
 */
package com.seltatro.snake.helper.update;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {

    public static String encodeString(String str) {
        try {
            // The string is encoded as UTF-8 bytes before Base64 encoding.
            return encodeBase64(str.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String encodeBase64(byte[] bytes) {
        // URL_SAFE writes '-' and '_' in place of '+' and '/'. decodeBase64 uses the same flags,
        // so the two round-trip.
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
    }

    public static byte[] decodeBase64(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
