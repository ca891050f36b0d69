/*
 * Gives the SDK one shared client for its HTTP calls. It holds a Context and an AdHttpClient,
 * checks connectivity before GET and POST requests, and hands each response to a handler object
 * (AdGetCallback, AdRequestCallback, CityLookupCallback, VideoDownloadResult). That handler
 * reports to the caller's AdCallback or writes results back. The city found by requestCity is
 * stored under the "adcity" preference, which addCommonParams later reads into the map it fills.
 * getVideoPath and downloadVideo both work on AdConfig.videoCacheDir, which AdSdk.init sets.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dalsaria.ad.api.ApiUrls;
import com.dalsaria.ad.callback.AdCallback;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.http.AdHttpClient;
import com.dalsaria.ad.util.ClickParamsValidator;
import com.dalsaria.ad.util.HashUtils;
import com.dalsaria.ad.util.Logger;
import com.dalsaria.ad.util.LocationUtils;
import com.dalsaria.ad.util.NetworkUtils;
import com.dalsaria.ad.util.PrefsHelper;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * sdk对外http访问接口
 */
public class AdApiClient {

	/**
	 * Package-private so CityLookupCallback can read owner.context when it stores the looked-up
	 * city.
	 */
	Context context;
	private AdHttpClient httpClient;
	/**
	 * Replaced outright by init, while getInstance only creates it when it is still null.
	 */
	private static AdApiClient instance;

	private AdApiClient(Context context) {
		this.context = context;
		httpClient = new AdHttpClient();
	}

	/**
	 * Lazily creates the client with double-checked locking. Once an instance exists the context
	 * argument is ignored, so the first context given here or to init stays in use.
	 */
	public static AdApiClient getInstance(Context context) {
		if (instance == null) {
			synchronized (AdApiClient.class) {
				if (instance == null) {
					instance = new AdApiClient(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取视频的本地缓存地址
	 * 
	 * @param videoUrl
	 *            视频的下载地址
	 * @return 本地缓存地址
	 */
	public static String getVideoPath(String videoUrl) {
		// A URL containing neither "mp4" nor "flv" leaves the name empty. A URL containing both
		// gets .mp4 because that test comes first. The name is the MD5 of the URL, so one URL
		// always maps to the same cache file.
		String fileName = "";
		if (videoUrl.contains("mp4")) {
			fileName = AdConfig.videoCacheDir + "/" + HashUtils.md5(videoUrl) + ".mp4";
		} else if (videoUrl.contains("flv")) {
			fileName = AdConfig.videoCacheDir + "/" + HashUtils.md5(videoUrl) + ".flv";
		}

		File file = new File(fileName);
		// Creates an empty file so the path exists before a download writes to it. A creation
		// failure is only printed, and the path is still returned.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Logger.debug("path:" + fileName);
		return fileName;
	}

	/**
	 * 解析广告接口返回数据，成功后调用callaback
	 * 
	 * @param url
	 *            广告接口地址
	 * @param callback
	 *            回调接口
	 */
	private void getWithCallback(String url, AdCallback callback) {
		// Without a network the caller's onFailure runs at once on the calling thread with code
		// 10001, and no request is sent.
		if (!NetworkUtils.isNetworkConnected(context)) {
			callback.onFailure(10001, "NET_ERROR");
		} else {
			httpClient.get(url, new AdGetCallback(this,
					callback, url));
		}
	}

	/**
	 * 获取apk渠道包号
	 * 
	 * @return 包号
	 */
	private String getChannel() {
		// Returns null when the package manager, application info or meta-data is missing, or when
		// the key is absent. addCommonParams then puts that null as the channel value.
		String channel = null;
		ApplicationInfo appInfo;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null) {
					channel = appInfo.metaData.getString("UMENG_CHANNEL");
					Logger.info("channel:" + channel);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return channel;
	}

	/**
	 * Unlike getInstance, this always builds a fresh client. AdSdk.init calls it so the client
	 * holds the Application context.
	 */
	public static void init(Context context) {
		instance = new AdApiClient(context);
	}

	/**
	 * 请求城市信息
	 */
	public final void requestCity() {
		// A lookup is sent only when no city is cached or LocationUtils reports the location
		// invalid. The handler stores the answer under the same "adcity" key.
		String city = (String) PrefsHelper.get(context, "adcity", "");
		if (TextUtils.isEmpty(city) || !LocationUtils.isLocationValid(context)) {
			httpClient.get(ApiUrls.CITY_URL,
					new CityLookupCallback(this));
		}
	}

	/**
	 * 缓存视频文件
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            视频的下载地址
	 * @param output
	 *            视频的本地缓存地址
	 * @param adInfo
	 *            广告对象
	 */
	public final void downloadVideo(Context context,
			final String url,
			final String output,
			final AdInfoEntity adInfo) {

		// Skips the download when the stored copy of this ad already has its video flag at 1. If
		// the ad is not stored yet, the download still runs, but VideoDownloadResult gets a null
		// saved entity and records nothing.
		AdInfoEntity adInfoEntity = AdInfoCache.getInstance(context)
				.getAdById(adInfo.getAdId());
		if (adInfoEntity != null && adInfoEntity.getIsDownloadVideo() == 1) {
			return;
		}

		httpClient.download(url, output, new VideoDownloadResult(this,
				adInfoEntity, output, adInfo, context));

	}

	/**
	 * 发送带参数的请求
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param callback
	 *            回调对象
	 */
	public final void postWithParams(String url,
								   Map<String, String> params,
								   AdCallback callback) {

		// params must not be null when the network is up, since each entry is copied into
		// RequestParams. The handler maps a non-zero server code to 10002 and unparseable JSON to
		// 10003.
		if (NetworkUtils.isNetworkConnected(context)) {
			RequestParams param = new RequestParams();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				param.put(entry.getKey(), entry.getValue());
			}
			httpClient.post(url, param,
					new AdRequestCallback(this,
							callback, url));
		} else {
			callback.onFailure(10001, "NET_ERROR");
		}
	}

	/**
	 * Adds device and app identity fields to the given map, overwriting keys of the same name.
	 * appid is the MD5 of the device id, package name and app key joined with no separator, so it
	 * changes when any of the three changes.
	 */
	public final void addCommonParams(Map<String, String> params) {
		params.put("deviceid", ClickParamsValidator.getDeviceId(context));
		params.put("appkey",AdConfig.getAppKey());
		params.put("appid", HashUtils.md5(ClickParamsValidator.getDeviceId(context) + context.getPackageName() + AdConfig.getAppKey()));
		params.put("packagename", context.getPackageName());
		params.put("version", AdConfig.version);
		params.put("channel", getChannel());
		params.put("devicename", ClickParamsValidator.getDeviceName());

		String city = (String) PrefsHelper.get(context, "adcity", "");
		// With no cached city the parameter is sent as "0".
		params.put("city", TextUtils.isEmpty(city) ? "0" : city);
	}
}
