/*
 * Receives the outcome of a video download started by AdApiClient.downloadVideo. On success it
 * starts a VideoSaveTask thread that checks the file's MD5 and records the result on the stored
 * ad, then lets the base handler finish. Failures are only logged and passed to the superclass.
 */
package com.dalsaria.ad;

import android.content.Context;

import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.http.HttpResponseHandler;
import com.dalsaria.ad.util.Logger;

import java.io.File;

/**
 * 视频下载
 *
 */
final class VideoDownloadResult extends HttpResponseHandler {
	private AdApiClient owner;
	/**
	 * The stored copy of the ad when the download started, or null if it was not stored yet.
	 */
	private final AdInfoEntity savedEntity;
	private final String filePath;
	private final AdInfoEntity adInfo;
	private final Context context;

	VideoDownloadResult(AdApiClient owner,
			final AdInfoEntity savedEntity,
			final String filePath,
			final AdInfoEntity adInfo,
			final Context context) {
		this.adInfo = adInfo;
		this.filePath = filePath;
		this.savedEntity = savedEntity;
		this.context = context;
	}

	private void onFileDownloaded(File response) {
		if (savedEntity != null) {
			Logger.debug("download onSuccess: id:" + savedEntity.getAdId());
			new Thread(new VideoSaveTask(this, filePath, savedEntity, adInfo, context)).start();
		}
		super.onSuccess(response);
	}

	@Override
	public final void onSuccess(Object message) {
		File file = (File) message;
		// With no stored record there is nothing to update, so the check is skipped and the file
		// stays unrecorded.
		if (savedEntity != null) {
			Logger.debug("download onSuccess: id:" + savedEntity.getAdId());
			new Thread(new VideoSaveTask(this, filePath, savedEntity, adInfo, context)).start();
		}
		super.onSuccess(file);
	}

	@Override
	public final void onFailure(Throwable t, int errorNo, String strMsg) {
		// t must not be null here, since its message is read for the log line.
		Logger.debug("download onFailure: t:" + t.getMessage() + ",errorNo:" + errorNo + ",strMsg:" + strMsg);
		super.onFailure(t, errorNo, strMsg);
	}

}
