/*
 * Wraps an ImageLoader whose cache sits in AdConfig.imageCacheDir, so it must be created after
 * AdSdk.init sets that path. loadImage displays one image and reports through ImageLoadCallback.
 * cacheAdImages pre-downloads every image of a stored ad, one thread per URL, and ImageSaveTask
 * records the outcome on the ad. deleteImages removes cached copies.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalsaria.ad.callback.ImageCallback;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.image.ImageLoader;
import com.dalsaria.ad.util.Logger;

import java.io.IOException;

/**
 * 图片处理类
 *
 */
public class ImageManager {

	private static ImageManager instance;
	/**
	 * Package-private so ImageSaveTask can check cached bitmaps through it.
	 */
	ImageLoader imageLoader;
	private Context context;

	private ImageManager(Context context) {
		imageLoader = ImageLoader.create(context, AdConfig.imageCacheDir);
	}

	public static ImageManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ImageManager.class) {
				if (instance == null) {
					instance = new ImageManager(context);
				}
			}
		}
		return instance;
	}


	private void displayImage(ImageView imageView, String src) {
		imageLoader.display(imageView, src);
	}


	/**
	 * 获取asset下的图片drawable
	 * 
	 * @param context
	 *            上下文
	 * @param fileName
	 *            图片路径
	 * @return 图片的drawable，失败时返回null
	 */
	private static Drawable loadAssetDrawable(Context context,
			String fileName) {
		Drawable drawable = null;
		try {
			context.getResources().getAssets()
					.list("");
			drawable = Drawable.createFromStream(context.getResources()
					.getAssets().open(fileName), null);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	private void clearMemoryCache() {
		imageLoader.clearMemoryCache();
	}


	public static void init(Context context) {
		instance = new ImageManager(context);
	}

	/**
	 * 释放bmp所占内存
	 */
	public final void trimMemory() {
		// Does nothing while the static ImageLoader.cache is null.
		if (null == ImageLoader.cache) {
			return;
		}
		ImageLoader.cache.release();
	}


	/**
	 * 缓存广告图片
	 * 
	 * @param context
	 *            上下文
	 * @param adid
	 *            广告id
	 */
	public final void cacheAdImages(Context context,
			String adid) {
		// Nothing is cached for an unknown ad id. The stored image field is split on commas, so
		// "a,b" starts two threads. Both receive the same entity object, and each saves it again.
		AdInfoEntity downloadAdInfo = AdInfoCache.getInstance(context)
				.getAdById(adid);
		if (downloadAdInfo != null) {
			String[] imageUrls = downloadAdInfo.getAdImageUrl().split(",");
			Logger.debug("downloadImage:" + imageUrls.length);
			for (int i = 0; i < imageUrls.length; i++) {
				String src = imageUrls[i];
				ImageSaveTask task = new ImageSaveTask(this,
						src, downloadAdInfo, context);
				new Thread(task).start();
			}
		}
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 *            界面视图
	 * @param src
	 *            图片地址
	 * @param callback
	 *            回调接口
	 */
	public final void loadImage(ImageView imageView,
			String src,
			ImageCallback callback) {
		// setListener returns the loader, so the display call chains. The new ImageLoadCallback
		// filters results by src.
		imageLoader.setListener(new ImageLoadCallback(this, src,
				callback, imageView)).display(imageView, src);
	}

	/**
	 * 删除图片缓存
	 * 
	 * @param src
	 *            原图片地址，多个以“,”分隔
	 */
	public final void deleteImages(String src) {
		// Each comma-separated URL is removed on its own, matching the format cacheAdImages reads.
		String[] strings = src.split(",");
		for (int i = 0; i < strings.length; i++) {
			imageLoader.deleteCache(strings[i]);
		}
	}
}
