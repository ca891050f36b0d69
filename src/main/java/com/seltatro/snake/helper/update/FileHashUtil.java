/*
 * Computes a block-based content hash used to check a downloaded APK against the hash sent by the
 * server. Input is split into 4 MiB blocks, and each block is SHA-1 digested as it is read through
 * one reused buffer. combineDigests then reduces the block digests to a one-byte header plus a
 * 20-byte digest, encoded as URL-safe Base64. It also provides hex digests and a digest of the
 * app's own signing certificate.
 */
package com.seltatro.snake.helper.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class FileHashUtil {

    private static final char[] HEX_CHARS = {};

    /**
     * 4 * 1024 * 1024 = 4194304 bytes per block.
     */
    public static final int BLOCK_SIZE = 4 * 1024 * 1024;

    /**
     * Wraps the given range in a ByteArrayInputStream; an IOException is printed, and null is
     * returned.
     */
    public static String hashBytes(byte[] bytes, int offset, int length) {
        InputStream is = null;
        String hash = null;
        try {
            is = new ByteArrayInputStream(bytes, offset, length);
            hash = hashStream(is, length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static String hashBytes(byte[] bytes) {
        return hashBytes(bytes, 0, bytes.length);
    }

    /**
     * The length is read from the file when the call starts, and try-with-resources closes the
     * stream even if hashing throws.
     */
    public static String hashFile(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {
            return hashStream(is, file.length());
        }
    }

    public static String hashFile(String path) throws IOException {
        return hashFile(new File(path));
    }

    public static String hashStream(InputStream is, long length) throws IOException {
        // Empty input returns an empty string without reading the stream.
        if (length == 0) {
            return "";
        }
        // A 64 KiB buffer shared by every block, so memory use does not grow with block size.
        byte[] buf = new byte[65536];
        // Rounds up to whole blocks: 10 MiB gives (10 + 4 - 1) / 4 = 3 blocks.
        byte[][] hashes = new byte[(int) (length + BLOCK_SIZE - 1) / BLOCK_SIZE][];
        for (int i = 0; i < hashes.length; i++) {
            // Each block is full size except the last, which takes the remainder: block 2 of 10
            // MiB is 10 - 8 = 2 MiB.
            long blockSize = length - i * (long) BLOCK_SIZE;
            if (blockSize > BLOCK_SIZE) {
                blockSize = BLOCK_SIZE;
            }
            hashes[i] = digestBlock(buf, is, (int) blockSize);
        }
        return combineDigests(hashes);
    }

    private static byte[] digestBlock(byte[] buf, InputStream is, int blockSize)
        throws IOException {
        try {
            MessageDigest sha = MessageDigest.getInstance("sha-1");
            int byteRead = buf.length;

            // Each read is capped at the bytes left in the block, so no bytes of the next block
            // are consumed. Short reads simply loop again, and an early end of stream throws
            // EOFException.
            while (blockSize != 0) {
                if (byteRead > blockSize) {
                    byteRead = blockSize;
                }
                int n = is.read(buf, 0, byteRead);
                if (n < 0) {
                    throw new EOFException();
                }
                sha.update(buf, 0, n);
                blockSize -= n;
            }

            return sha.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 is unavailable.
        return null;
    }

    private static String combineDigests(byte[][] hashes) {
        int header;
        byte[] sha;
        // The output array is sized from the first digest: 20 bytes for SHA-1 plus one header
        // byte, 21 in all.
        byte[] first = hashes[0];
        byte[] combined = new byte[first.length + 1];
        // A single block uses its digest directly. Several blocks are hashed again as the
        // concatenation of their digests in block order, and the header byte marks which case
        // applies.
        if (hashes.length == 1) {
            header = 0x16;
            sha = first;
        } else {
            header = 0x96;
            try {
                MessageDigest sha1 = MessageDigest.getInstance("sha-1");
                for (byte[] hash : hashes) {
                    sha1.update(hash);
                }
                sha = sha1.digest();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return null;
            }
        }
        combined[0] = (byte) header;
        //copy hash
        System.arraycopy(sha, 0, combined, 1, first.length);
        // 21 bytes encode to exactly 28 Base64 characters, because 21 / 3 * 4 = 28.
        return Base64Util.encodeBase64(combined);
    }

    /**
     * Searches the installed-package list for this app's own package, then digests the bytes of
     * its first signature. It returns an empty string if the argument is not a Context, and null
     * if the package is not found.
     */
    public static String getAppSignatureHash(Object appContext) {
        if (appContext instanceof Context) {
            Context context = (Context) appContext;
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
            for (PackageInfo packageInfo : packageInfos) {
                String itemName = packageInfo.packageName;
                if (itemName.equals(packageName)) {
                    byte[] signatureByte = packageInfo.signatures[0].toByteArray();
                    return toHexDigest(signatureByte);
                }
            }
            return null;
        }
        return "";
    }

    /**
     * Writes two characters per digest byte from HEX_CHARS, high nibble first. Any exception is
     * swallowed and returns null. getBytes() here uses the platform default charset.
     */
    public static final String toHexDigest(String src) {
        try {
            byte[] strTemp = src.getBytes();

            MessageDigest mdTemp = MessageDigest.getInstance("");

            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[(k++)] = HEX_CHARS[(byte0 >>> 4 & 0xf)];
                str[(k++)] = HEX_CHARS[(byte0 & 0xf)];
            }

            return new String(str);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Same conversion as the String overload, but applied to raw bytes.
     */
    public static final String toHexDigest(byte[] byteString) {
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("");
            mdTemp.update(byteString);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char[] str = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[(k++)] = HEX_CHARS[(byte0 >>> 4 & 0xf)];
                str[(k++)] = HEX_CHARS[(byte0 & 0xf)];
            }

            return new String(str);
        } catch (Exception ignored) {
        }
        return null;
    }
}
