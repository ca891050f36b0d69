/*
 * Helpers for the clip flow. They decode images sampled toward a requested size and save JPEGs,
 * raising quality until the file reaches 60 KB or quality reaches 80. They also read EXIF
 * rotation, create and delete files, and clean up the fixed temp head image that ClipActivity
 * writes.
 */
package com.seltatro.snake.helper.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.seltatro.snake.helper.device.FileConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageFileUtil {
    public static final String TEMP_CLIP_NAME = "temp_clip_image";

    public static boolean saveJpegUnder60K(Bitmap bitmap, File out) {
        try {
            // 先删除老的文件
            deleteFile(out);
            // 如果文件夹不存在则创建
            ensureFileExists(out);

            // 以质量 60 压缩，结果小于 60K 时逐步提高质量
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            // Example: 40 KB at quality 60 leads to a retry at 70. At 62 KB that encoding is
            // written; below 60 KB, quality 80 is written whatever its size.
            if (bos.size() / 1024 < 60) {
                bos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                if (bos.size() / 1024 < 60) {
                    bos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                }
            }
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(bos.toByteArray());
            }
            bos.reset();
            bos.close();
            return true;
        } catch (Exception e) {
            deleteFile(out);
        }
        return false;
    }

    /**
     * Full-size decode. Out of memory is caught and yields null after a GC request, as does an
     * unreadable file.
     */
    public static Bitmap decodeBitmapSafe(String fileName) {
        Bitmap original = null;
        try {
            original = BitmapFactory.decodeFile(fileName);
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        }
        return original;
    }

    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds pass filled outWidth and outHeight, so the sample size is picked before the
        // real decode.
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
            System.gc();
        }
        return bitmap;
    }

    /**
     * Calculate an inSampleSize value
     * 计算加载图片时的压缩比例
     * */
    private static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Compares half of each side with the request and doubles while both halves still exceed
        // it. For 4000x3000 against 600x800, the halves 2000 and 1500 exceed at 1, but 1500 / 2 =
        // 750 does not, so the result is 2 and the decode is 2000x1500.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            while ((heightRatio / inSampleSize) > reqHeight
                    && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Maps EXIF orientation to 90, 180 or 270 degrees; mirrored values, a missing tag or a read
     * error give 0.
     */
    public static int readRotation(String file) {
        int degree = 0;
        try {
            ExifInterface e = new ExifInterface(file);
            int orientation = e.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return degree;
    }

    // 如果文件夹不存在则创建
    public static void ensureFileExists(File file) {
        // Creates missing parent folders and an empty file only when the parent folder was absent.
        // With the folder present, the file is left for the later FileOutputStream to create.
        if (!file.exists()) {
            File fileDir = file.getParentFile();
            if (!fileDir.exists()) {
                fileDir.mkdirs();
                try {
                    file.createNewFile();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void deleteFile(File file) {
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void deleteTempHeadImages() {
        try {
            // listFiles returns null when the folder is missing or not a directory, and then
            // nothing is deleted.
            File[] files = new File(FileConfig.imgFolder).listFiles();
            if (files != null) {
                for (File file : files) {
                    // Matches by suffix the fixed name that ClipActivity writes.
                    if (file.getAbsolutePath().endsWith("temp_head_image.a")) {
                        ImageFileUtil.deleteFile(file);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
