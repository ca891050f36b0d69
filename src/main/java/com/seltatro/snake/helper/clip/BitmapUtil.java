/*
 * Decodes image files at reduced size, encodes bitmaps into JPEG files under size or quality
 * targets, and reads or applies EXIF rotation. decodeSampledBitmap decodes twice:
 * calculateSampleSize picks a power-of-two inSampleSize against the shared 2000-pixel limits.
 * rotateImageFile decodes the file, rotates it and overwrites the source. All methods are static.
 */
package com.seltatro.snake.helper.clip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * bitmap 压缩和反压缩处理
 */
public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getName();
    /**
     * Upper bounds in pixels for each decoded side; calculateSampleSize keeps halving until both
     * sides fit within them.
     */
    private static int maxWidth = 2000;
    private static int maxHeight = 2000;

    public static Bitmap decodeSampledBitmap(String path) {
        //首先计算压缩比例
        BitmapFactory.Options options = new BitmapFactory.Options();
        //该属性如果设置为true，那么将不返回实际的bitmap对象,不给其分配内存空间但是可以得到一些解码边界信息即图片大小等信息
        options.inJustDecodeBounds = true;
        // Bounds-only pass: no pixels are allocated, it only fills outWidth and outHeight for the
        // sample-size calculation.
        BitmapFactory.decodeFile(path, options);

        calculateSampleSize(options);
        return BitmapFactory.decodeFile(path, options);
    }

    private static void calculateSampleSize(BitmapFactory.Options options) {
        int w = options.outWidth;//图像的真实宽度
        int h = options.outHeight;//图像的真实高度

        //计算缩放比例
        if (w > maxWidth || h > maxHeight) {
            int scale = 1;
            // Each loop halves both sides and doubles the scale. For example, 5000x3000 gives
            // 2500x1500 at scale 2, then 1250x750 at scale 4, so inSampleSize is 4.
            while (w > maxWidth || h > maxHeight) {
                scale *= 2;
                w /= 2;
                h /= 2;
            }
            options.inSampleSize = scale;
        }

        // A failed bounds decode leaves the sizes at -1. Keeping the bounds-only flag makes the
        // second decode return null instead of attempting a full decode.
        if (-1 == options.outWidth || -1 == options.outHeight) {
            options.inJustDecodeBounds = true; //不分配空间和内存
        } else {
            options.inJustDecodeBounds = false; //分配空间和内存
        }
    }

    /**
     * 质量压缩到文件 for JPEG
     */
    public static boolean compressToFileWithQuality(Bitmap bitmap, File outputFile, int quality) {
        boolean done = false;
        // Returns whatever Bitmap.compress reports, or false when the file cannot be opened or
        // encoding throws.
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            done = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Throwable ignore) {
        }
        return done;
    }

    /**
     * 文件大小大于 100kb,自动设置位 100kb
     */
    public static boolean compressToFileSized(Bitmap bitmap, File outputFile) {
        boolean result = false;
        if (bitmap == null || outputFile == null) return result;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int quality = 100;
            // Sizes are integer kilobytes, so the loop stops once the JPEG is at most 100 KB.
            // Quality steps down by 10 from 100 and never below 20, so a large image can still
            // exceed 100 KB at quality 20.
            while (baos.size() / 1024 > 100 && quality > 20) {
                quality -= 10;
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            Log.i(TAG, "------->BitmapUtil compressBmpToFile quality=" + quality + " bitmap size=" + (baos.size() / 1024) + "k w=" + (bitmap.getWidth()) + " h=" + (bitmap.getHeight()));
            try (FileOutputStream fos = new FileOutputStream(outputFile)) {
                fos.write(baos.toByteArray());
            }
            baos.reset();
            baos.close();
            result = true;
        } catch (Exception e) {
            // Any failure deletes the output file if it exists.
            ImageFileUtil.deleteFile(outputFile);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; mirrored orientations, a missing
     * tag and any read failure all yield 0.
     */
    public static int readRotationDegrees(String file) {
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

    /**
     * 旋转图片到指定角度，会覆写原图
     */
    public static boolean rotateImageFile(String filePath, int angle) {
        // Zero needs no work, so the file is left untouched and reported as done.
        if (angle == 0) return true;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = null;
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(filePath);
            try {
                // Builds a rotated copy through the matrix with filtering off; for 90 or 270
                // degrees the output's width and height are swapped.
                resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
                // Writes over the source file at full quality.
                try (FileOutputStream fos = new FileOutputStream(filePath)) {
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                return true;
            } catch (OutOfMemoryError e) {
                bm.recycle();
                resizedBitmap.recycle();
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                bm.recycle();
                resizedBitmap.recycle();
                return false;
            } catch (Throwable e) {
                bm.recycle();
                resizedBitmap.recycle();
                throw e;
            }
        } catch (OutOfMemoryError e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        } finally {
            // Recycles whichever bitmaps are still live on every exit path; the isRecycled checks
            // prevent a second recycle after a catch block has already done it.
            if (bm != null && !bm.isRecycled())
                bm.recycle();
            if (resizedBitmap != null && !resizedBitmap.isRecycled())
                resizedBitmap.recycle();
        }
    }

    /**
     * Deletes and recreates the output, encodes at quality 60, then raises quality to 70 and then
     * 80 while the result stays under 60 KB.
     */
    public static boolean saveCompressed(Bitmap bitmap, File out) {
        try {
            ImageFileUtil.deleteFile(out);
            ImageFileUtil.ensureFileExists(out);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bos);
            // Example: 45 KB at quality 60 triggers quality 70; if that gives 58 KB, quality 80 is
            // written whatever its size.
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
            ImageFileUtil.deleteFile(out);
        }
        return false;
    }

    public static Bitmap createBlankBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
