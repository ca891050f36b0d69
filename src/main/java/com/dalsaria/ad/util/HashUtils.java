/*
 * Computes MD5 digests as lower-case hex. Both methods get a fresh MessageDigest and pass the
 * result through hex. fileMd5 streams the file in 8 KB blocks.
 */
package com.dalsaria.ad.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 in lower-case hex, of a string or of a file ("" when the file cannot be read).
 */
public final class HashUtils {
    private HashUtils() {
    }

    public static String md5(String text) {
        MessageDigest digest = digest();
        // getBytes uses the platform's default charset, so the same text can hash differently
        // under a different default.
        digest.update(text.getBytes());
        return hex(digest.digest());
    }

    public static String fileMd5(String path) {
        MessageDigest digest = digest();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(path)) {
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            // A read error gives "" rather than a digest of only part of the file.
            return "";
        }
        return hex(digest.digest());
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask makes the byte unsigned: -1 becomes "ff" and 10 becomes "0a", so 16 digest
            // bytes give 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
