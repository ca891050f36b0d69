/*
 * Runs on its own thread for one image URL of an ad. It checks the loader's cache and downloads
 * the bytes when absent. New bytes go into the static ImageLoader.cache, and the ad is then
 * written through AdInfoCache.saveAd with its saved flag set.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.image.ImageDownloader;
import com.dalsaria.ad.image.ImageLoader;
import com.dalsaria.ad.util.Logger;

/**
 * 图片保存类
 *
 */
final class ImageSaveTask implements Runnable {
	private final String url;
	private ImageManager owner;
	private final AdInfoEntity adInfo;
	private final Context context;

	ImageSaveTask(ImageManager owner,
			String url,
			AdInfoEntity adInfo,
			final Context context) {
		this.owner = owner;
		this.url = url;
		this.adInfo = adInfo;
		this.context = context;
	}

	@Override
	public final void run() {
		Bitmap bitmap = owner.imageLoader.getCachedBitmap(url);
		// The flag starts at 1 and falls to 0 only when the download returns no bytes. Tasks for
		// several images of one ad share this entity, so the value from the last saveAd call is
		// what stays stored.
		adInfo.setIsSave(1);
		if (bitmap == null) {
			Logger.debug("download from net");
			// A null or empty result counts as a failed download.
			byte[] bitmapBytes = new ImageDownloader().download(url, null);
			if (bitmapBytes != null && bitmapBytes.length > 0) {
				ImageLoader.cache.put(url, bitmapBytes);
				adInfo.setIsSave(1);
				AdInfoCache.getInstance(context).saveAd(adInfo);
			} else {
				adInfo.setIsSave(0);
				AdInfoCache.getInstance(context).saveAd(adInfo);
			}
		} else {
			adInfo.setIsSave(1);
			AdInfoCache.getInstance(context).saveAd(adInfo);
		}

	}
}
