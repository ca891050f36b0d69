/*
 * Stores ad records in a local SQLite database through DatabaseHelper and answers lookups by ad
 * id, by saved-image flag and by downloaded-video flag. Most members are static and use the static
 * dbHelper, which exists only after init or getInstance has run the constructor. The image and
 * video save tasks call saveAd to insert or update records. getSavedAd and getDownloadedAd return
 * the newest matching record whose open and close dates include the current time.
 */
package com.dalsaria.ad;

import android.content.Context;
import android.text.TextUtils;

import com.dalsaria.ad.db.DatabaseHelper;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.util.Logger;

import java.util.List;

/**
 * 广告本地缓存
 */
public class AdInfoCache {

	private static AdInfoCache instance;
	/**
	 * Static and reassigned by each constructor call, so init replaces the database handle that
	 * all static methods use.
	 */
	private static DatabaseHelper dbHelper;
	private static Context context;

	private AdInfoCache(Context context) {
		// Opens "DBadblib.db" at schema version 1 and passes DbUpgradeHandler, which can drop the
		// ad table.
		dbHelper = DatabaseHelper.create(context, "DBadblib.db", AdConfig.debug,
				1, new DbUpgradeHandler(this));
	}

	public static AdInfoCache getInstance(Context context) {
		if (instance == null) {
			synchronized (AdInfoCache.class) {
				if (instance == null) {
					instance = new AdInfoCache(context);
				}
			}
		}
		return instance;
	}

	public static AdInfoEntity getAdById(String adId) {
		AdInfoEntity adInfoEntity = null;
		// A null or empty id returns null without a query. Double quotes are doubled so the value
		// stays inside the quoted SQL literal: for the id a"b the clause is adId="a""b". If
		// several rows match, only the first is returned.
		if (!TextUtils.isEmpty(adId)) {
			List<AdInfoEntity> all = dbHelper.findAllByWhere(AdInfoEntity.class, " adId=\""
					+ adId.replace("\"", "\"\"") + "\"");
			if (all != null && all.size() > 0) {
				adInfoEntity = all.get(0);
			}
		}
		return adInfoEntity;
	}

	/**
	 * 清空广告数据
	 */
	public static void clearAds() {
		dbHelper.deleteAll(AdInfoEntity.class);
	}

	private static boolean isInTimeRange(long startTime, long endTime) {
		long ctime = System.currentTimeMillis();
		Logger.debug("starttime:" + startTime + ",ctime:" + ctime + ",endtime:"
				+ endTime);
		// Both bounds are inclusive and are compared with the current epoch milliseconds, so
		// opendate and closedate are read as millisecond timestamps.
		return ctime >= startTime && ctime <= endTime;
	}

	/** An ad whose open or close date is empty or not a number is out of range; the others are still looked at. */
	private static boolean isInTimeRange(AdInfoEntity adInfoEntity) {
		try {
			return isInTimeRange(Long.parseLong(adInfoEntity.getOpendate()),
					Long.parseLong(adInfoEntity.getClosedate()));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static void init(Context context) {
		instance = new AdInfoCache(context);
	}

	public static void deleteAd(AdInfoEntity adInfoEntity) {
		dbHelper.delete(adInfoEntity);
	}

	/**
	 * 删除广告
	 * 
	 * @param adId
	 *            广告id
	 */
	public static void deleteAdById(String adId) {
		// A null id is concatenated as the text null, giving adId="null". That clause matches only
		// an ad whose id is the string null.
		dbHelper.deleteByWhere(AdInfoEntity.class, " adId=\""
				+ (adId == null ? null : adId.replace("\"", "\"\""))
				+ "\"");
	}

	private synchronized List<AdInfoEntity> getAllAds() {
		return dbHelper.findAll(AdInfoEntity.class);
	}

	private static List<AdInfoEntity> getShowingAds() {
		return dbHelper.findAllByWhere(AdInfoEntity.class, " isShow=\"1\"");
	}

	/**
	 * A record without an image URL is never stored. The save-or-update choice depends on a lookup
	 * by ad id. The method is synchronized on this instance so the lookup and the write happen
	 * together for callers sharing it.
	 */
	public final synchronized void saveAd(AdInfoEntity adInfo) {
		AdInfoEntity adInfoEntity = getAdById(adInfo.getAdId());
		if (!TextUtils.isEmpty(adInfo.getAdImageUrl())) {
			if (adInfoEntity == null) {
				dbHelper.save(adInfo);
				Logger.debug("save:" + adInfo.getAdId());
			} else {
				Logger.debug("update:" + adInfo.getAdId());
				dbHelper.update(adInfo);
			}
		}
	}

	public final AdInfoEntity getSavedAd() {
		List<AdInfoEntity> all = null;
		try {
			// Rows are ordered newest first by ctime, and the first one inside its time range is
			// returned. Any exception, including a query failure, ends in null, the same as
			// finding no ad.
			all = dbHelper.findAllOrdered(AdInfoEntity.class, "isSave=\"1\"",
					"ctime desc");
			if (all != null && all.size() > 0) {
				for (int i = 0; i < all.size(); i++) {
					AdInfoEntity adInfoEntity = all.get(i);
					if (isInTimeRange(adInfoEntity)) {
						Logger.debug("有广告  adid:" + adInfoEntity.getAdId());
						return adInfoEntity;
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	public final AdInfoEntity getDownloadedAd() {
		List<AdInfoEntity> entities = null;
		try {
			// Same selection as getSavedAd, but keyed on the downloaded-video flag that
			// VideoSaveTask sets.
			entities = dbHelper.findAllOrdered(AdInfoEntity.class,
					"isDownloadVideo=\"1\"", "ctime desc");
			if (entities != null && entities.size() > 0) {
				for (int i = 0; i < entities.size(); i++) {
					AdInfoEntity adInfoEntity = entities.get(i);
					if (isInTimeRange(adInfoEntity)) {
						Logger.debug("有广告  adid:" + adInfoEntity.getAdId());
						return adInfoEntity;
					}
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
