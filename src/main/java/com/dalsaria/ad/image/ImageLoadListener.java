package com.dalsaria.ad.image;

import android.graphics.Bitmap;

/**
 * Told by ImageLoader when an image is shown, or when there is none to show.
 */
public interface ImageLoadListener {
    /**
     * Called on the main thread when neither cache nor net gives a bitmap.
     */
    void onEmpty();

    void onLoaded(Bitmap bitmap, String url);
}
