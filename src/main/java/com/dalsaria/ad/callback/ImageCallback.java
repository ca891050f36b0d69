/*
 * Abstract listener for one image load, which hears either the bitmap with its url and target
 * view, or an error code and message.
 */
package com.dalsaria.ad.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Result of ImageManager.loadImage.
 */
public abstract class ImageCallback {
    public abstract void onFailure(int code, String msg);

    public abstract void onLoaded(String url, ImageView imageView, Bitmap bitmap);
}
