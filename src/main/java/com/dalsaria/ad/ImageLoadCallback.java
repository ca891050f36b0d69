/*
 * Adapts ImageLoader's listener events to the caller's ImageCallback for one requested URL and
 * view.
 */
package com.dalsaria.ad;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalsaria.ad.callback.ImageCallback;
import com.dalsaria.ad.image.ImageLoadListener;

/**
 * 图片加载回调
 *
 */
final class ImageLoadCallback implements ImageLoadListener {
	private ImageManager owner;
	private final String url;
	private final ImageCallback callback;
	private final ImageView imageView;

	ImageLoadCallback(ImageManager owner, String url, final ImageCallback callback, final ImageView imageView) {
		this.url = url;
		this.callback = callback;
		this.imageView = imageView;
	}

	@Override
	public final void onEmpty() {
		// A missing image source is reported as code 10000.
		callback.onFailure(10000,
				"MISSING_IMAGE_SRC");
	}

	@Override
	public final void onLoaded(final Bitmap bitmap, String url) {
		// Only a load for the URL this callback was created with is forwarded, together with the
		// view it was created with. A bitmap for another URL is dropped, and an empty requested
		// URL forwards nothing.
		if (!TextUtils.isEmpty(this.url) && this.url.equals(url)) {
			callback.onLoaded(this.url, this.imageView, bitmap);
		}
	}
}
