package com.seltatro.snake.helper.device;

import android.content.Context;

import com.seltatro.snake.helper.app.SkHelper;

import java.io.File;

/**
 * The app's folders for images and downloads; each path ends with "/" so callers append a file
 * name. initFolder runs in Application.onCreate, after SkHelper.init.
 */
public class FileConfig {
    public static String imgFolder;
    public static String downloadFolder;

    public static void initFolder() {
        // Null if SkHelper.init has not run yet.
        Context context = SkHelper.getContext();
        // External files stay readable by the installer for downloaded updates; internal storage
        // serves when no external storage is mounted.
        File root = context.getExternalFilesDir(null);
        if (root == null)
            root = context.getFilesDir();
        imgFolder = folder(root, "img");
        downloadFolder = folder(root, "download");
    }

    private static String folder(File root, String name) {
        File dir = new File(root, name);
        // The result is ignored; a folder that already exists is fine.
        dir.mkdirs();
        // For example, ".../files/img/".
        return dir.getAbsolutePath() + "/";
    }
}
