/*
 * Checks a downloaded video against the MD5 the ad expects and writes the outcome into the stored
 * ad record, on a background thread.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.text.TextUtils;

import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.HashUtils;

/**
 * 视频保存线程类
 */
final class VideoSaveTask implements Runnable {
	private VideoDownloadResult owner;
	private final String filePath;
	private final AdInfoEntity adInfo;
	private final AdInfoEntity savedEntity;
	private final Context context;


	VideoSaveTask(VideoDownloadResult owner,
			final String filePath, final AdInfoEntity savedEntity,
			final AdInfoEntity adInfo, final Context context) {
		this.filePath = filePath;
		this.adInfo = adInfo;
		this.savedEntity = savedEntity;
		this.context = context;
	}

	@Override
	public final void run() {
		String downloadMd5 = HashUtils.fileMd5(filePath);
		// The flag is 1 only when the ad has a non-empty MD5 equal to the file's. An ad with no
		// MD5 gets 0 even for a complete file. The expected value comes from adInfo, while the
		// flag goes on savedEntity, which saveAd then updates.
		if (!TextUtils.isEmpty(adInfo.getMd5())
				&& adInfo.getMd5().equals(downloadMd5)) {
			savedEntity.setIsDownloadVideo(1);
		} else {
			savedEntity.setIsDownloadVideo(0);
		}
		AdInfoCache.getInstance(context).saveAd(savedEntity);
	}
}
