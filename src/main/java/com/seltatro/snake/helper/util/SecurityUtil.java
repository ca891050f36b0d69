/*
 * Gathers stateless hashing, encoding and RSA helpers. They cover SHA-1 and MD5 digests of bytes,
 * strings, streams and files; Base64 and lower-case hex rendering; random UUIDs; X.509 public-key
 * loading; RSA with PKCS#1 padding; and UTF-8 URL encoding. The digest helpers chain together. For
 * example, md5HexOfString turns the string into UTF-8 bytes, hashes them in md5Digest, and formats
 * the result in toHex.
 */
package com.seltatro.snake.helper.util;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * 安全相关方法
 */

public class SecurityUtil {

    private static String TAG = "SecurityUtil";

    /**
     * 将字节数据转换安全的base64串
     *
     * @param data 要转换的数据
     * @return base64字符串
     */
    public static String toEncodedString(byte[] data) {
        // Null or empty input gives "" without calling Base64Util.
        if (data == null || data.length == 0) {
            return "";
        }
        return com.seltatro.snake.helper.update.Base64Util.encodeBase64(data);
    }

    /**
     * SHA1摘要
     *
     * @param data 摘要内容
     */
    public static byte[] sha1(byte[] data) {
        byte[] result = null;
        // Null or empty input, or a missing algorithm, returns null; otherwise the result is the
        // 20-byte digest.
        if (data != null && data.length != 0) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.reset();
                md.update(data);
                result = md.digest();
            } catch (NoSuchAlgorithmException e) {
            }
        }
        return result;
    }

    /**
     * MD5 摘要
     *
     * @param data 摘要内容
     */
    public static byte[] md5(byte[] data) {
        byte[] result = null;
        // Same null rules as sha1; the result is the 16-byte MD5 digest.
        if (data != null && data.length != 0) {
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(data);
                result = md.digest();
            } catch (NoSuchAlgorithmException e) {
            }
        }
        return result;
    }

    /**
     * MD5 摘要，返回编码后的小写字符串
     *
     * @param str 摘要内容
     */
    public static String md5Base64(String str) {
        // Empty input gives "". Otherwise the 16-byte MD5 is Base64-encoded and lower-cased.
        // Lower-casing alters the Base64 letters, so the result is useful only for comparing with
        // values made the same way.
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        String result = null;
        try {
            result = toEncodedString(md5(str.getBytes("UTF-8"))).toLowerCase(Locale.US);
        } catch (UnsupportedEncodingException e) { }
        return result;
    }

    public static byte[] md5Stream(InputStream is) {
        byte[] result = null;
        if (is != null) {
            // Reads buffer-sized chunks until the end of the stream. The stream is left open, and
            // an IOException while reading returns null.
            byte[] buf = new byte[4028];
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.reset();
                int len = 0;
                while ((len = is.read(buf)) != -1) {
                    md.update(buf, 0, len);
                }
                result = md.digest();
            } catch (NoSuchAlgorithmException | IOException e) { }
        }

        return result;
    }

    public static byte[] md5File(File file) {
        byte[] result = null;
        if (file != null) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                // md5Stream leaves the stream open, so it is closed here. If the close throws,
                // result stays null even though a digest was computed; a missing file also gives
                // null.
                byte[] digest = md5Stream(is);
                is.close();
                result = digest;
            } catch (Exception e) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {}
                }
            }
        }

        return result;
    }

    /**
     * 生成随机的UUID
     *
     * @Return 随机的UUID
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 加载RSA公钥
     *
     * @param bytes 公钥数据
     */
    public static PublicKey loadPublicKey(byte[] bytes) throws Exception {
        // The bytes must be an X.509 SubjectPublicKeyInfo encoding; invalid bytes make
        // generatePublic throw to the caller.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(new X509EncodedKeySpec(bytes));
    }

    /**
     * RSA解密
     *
     * @param data 待解密的数据
     * @param rsaKey 秘钥
     * @return 解密后的数据
     */
    public static byte[] decryptRsa(byte[] data, Key rsaKey) throws Exception {
        // All exceptions reach the caller. With ECB, RSA handles a single block, so data must be
        // exactly one key-sized ciphertext block.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsaKey);
        return cipher.doFinal(data);
    }

    /**
     * RSA加密
     *
     * @param data 待加密的数据
     * @param rsaKey 秘钥
     * @return 加密后的数据
     */
    public static byte[] encryptRsa(byte[] data, Key rsaKey) throws Exception {
        // With PKCS#1 padding, data can be at most the key size in bytes minus 11. For example, a
        // 2048-bit key allows 245 bytes.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
        return cipher.doFinal(data);
    }

    /**
     * 计算原始数据的 MD5
     *
     * @param data 原始数据
     */
    public static byte[] md5Digest(byte[] data) {
        // Unlike md5, there is no empty check: an empty array gives the MD5 of no bytes, and null
        // input makes update throw.
        MessageDigest digest;
        byte[] result = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            result = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 计算字符串的 MD5
     *
     * @param string 字符串
     */
    public static byte[] md5Bytes(String string) {
        byte[] result = null;
        try {
            // A null string throws NullPointerException from getBytes.
            result = md5Digest(string.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 计算字节数据的 MD5 返回 HEX
     *
     * @param stream 原始数据
     */
    public static String md5HexOfBytes(byte[] stream) {
        return toHex(md5Digest(stream));
    }

    /**
     * 计算字符串的 MD5 返回 HEX
     *
     * @param string 字符串
     */
    public static String md5HexOfString(String string) {
        return toHex(md5Bytes(string));
    }

    /**
     * 转为 HEX 格式
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        // Each byte is formatted as two upper-case hex digits, then the whole string is
        // lower-cased. For example, byte -1 becomes "FF" and then "ff", and byte 10 becomes "0a".
        // The output is twice the input length.
        for (byte b : bytes) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString().toLowerCase(Locale.US);
    }

    /**
     * 以UTF-8进行URL编码，星号编码为%2A
     */
    public static String urlEncode(String str) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, so spaces become "+" and "*" is left as is, which the
        // replace then turns into %2A. Example: "a *b" becomes "a+*b" and then "a+%2Ab".
        String encoded = URLEncoder.encode(str, "UTF-8");
        return encoded.replaceAll("[*]", "%2A");
    }

}
