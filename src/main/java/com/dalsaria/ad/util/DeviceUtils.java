package com.dalsaria.ad.util;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Device facts sent once to the ad server: memory, CPU, storage.
 */
public final class DeviceUtils {
    /** Total memory, the MemTotal line of /proc/meminfo, filled by collectMemoryInfo. */
    public static String memory;

    private DeviceUtils() {
    }

    public static void collectMemoryInfo() {
        // Null until this runs; "" when the file or line is missing.
        memory = readValue("/proc/meminfo", "MemTotal");
    }

    /**
     * Build.HARDWARE when the file has no Hardware line or cannot be read.
     */
    public static String getCpuInfo() {
        String hardware = readValue("/proc/cpuinfo", "Hardware");
        return hardware.isEmpty() ? Build.HARDWARE : hardware;
    }

    /** Total bytes of the app's data storage. */
    public static String getStorage(Context context) {
        return String.valueOf(new StatFs(context.getFilesDir().getPath()).getTotalBytes());
    }

    /** The value after "key:" on the first line of the file that starts with the key, or "". */
    private static String readValue(String file, String key) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Example: "MemTotal:  3882456 kB" gives "3882456 kB". A colon in first place does
                // not count.
                if (line.startsWith(key) && line.indexOf(':') > 0) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (IOException e) {
            Logger.debug("read " + file + ": " + e);
        }
        return "";
    }
}
