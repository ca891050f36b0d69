/*
 * Static helpers over the shared ImageLoader. displayImage and displayHeadIcon load URLs into
 * views with disk and memory caching, while loadDrawable decodes a bundled resource synchronously
 * through the loader.
 */
package com.seltatro.snake.helper.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seltatro.snake.R;

public class ImageDisplayHelper {

    private static ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * These are builders, not built options. Calling build() on them in each display call builds a
     * fresh options object every time.
     */
    private static DisplayImageOptions.Builder defaultOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(null)
            .showImageOnFail(null).cacheOnDisk(true).cacheInMemory(true);
    private static DisplayImageOptions.Builder
            headIconOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.default_head_icon)
            .showImageOnFail(R.drawable.default_head_icon)
            .cacheOnDisk(true).cacheInMemory(true);
    private static DisplayImageOptions drawableOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(false).cacheInMemory(true)
            .build();

    public static void displayImage(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView, defaultOptions.build());
    }

    /**
     * An empty URL or a failed load shows default_head_icon, where displayImage sets no
     * placeholder.
     */
    public static void displayHeadIcon(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView, headIconOptions.build());
    }

    public static Bitmap loadDrawable(int resId) {
        String url = "drawable://" + resId;
        return imageLoader.loadImageSync(url, drawableOptions);
    }
}
