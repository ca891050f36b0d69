/*
 * Process-wide facade over the game's service API and network proxy. Both are loaded by reflection
 * from class names in the manifest meta-data, with built-in defaults. The constructor stores
 * itself in a static field, so the static getters return null until it has run once. The named
 * wrapper methods forward each call unchanged to the loaded RtvApi, mapping friendlier names onto
 * its short method names.
 */
package com.seltatro.snake.rtv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.seltatro.rtvsdk.common.ResultCallback;

import java.util.List;

public final class RTVHelper {
	// 可以使用api的情况
	public static final String LIMITED = "limited";
	// 能够无限制使用api的情况
	public static final String UNLIMITED = "unlimited";

	/**
	 * Implemented by the class named under the RTVApiHelper meta-data key; every method takes a
	 * ResultCallback.
	 */
	public interface RtvApi {
		void showads(Activity context, ResultCallback rc);

		void freeads(String method, ResultCallback rc);

		void applyrule(String rule, ResultCallback rc);

		void checkrule(String rule, ResultCallback rc);

		void changeskin(int id, ResultCallback rc);

		void reportques(String id, String desc, ResultCallback rc);

		void skinbind(String orderId, int skinId, ResultCallback rc);

		void report(String mode, int length, int kill, ResultCallback rc);

		void play(String room, ResultCallback rc);

		void user(ResultCallback rc);

		void nickname(String nickname, ResultCallback rc);

		void pay(Activity activity, String item, int amount, String extra,
				ResultCallback rc);

		void login(Activity activity, ResultCallback rc);
	}

	private Application application;
	private RtvApi api;
	private ProxyHolder proxy;

	private static RTVHelper instance = null;

	public static RTVHelper getInstance() {
		return instance;
	}

	public static Application getApplication() {
		return instance != null ? instance.application : null;
	}

	public static ProxyHolder getProxy() {
		return instance != null ? instance.proxy : null;
	}

	public RTVHelper(Context app) {
		// Set before loading, so the singleton exists even if both loads below fail; a later
		// construction replaces it.
		instance = this;

		// A missing or empty key yields "", which selects the default class name.
		String clz = readManifestValue(app, "RTVApiHelper");
		if (clz == null || clz.length() == 0)
			clz = "com.seltatro.snake.rtvgame.RTVApiHelper";

		try {
			Class c = Class.forName(clz);
			if (c != null) {
				api = (RtvApi) c.newInstance();
			} else
				api = null;
		} catch (Exception e) {
			// If loading fails, api stays null and a long toast is shown.
			Toast.makeText(app, "初始化失败，可能无法存储数据！", Toast.LENGTH_LONG).show();
		}

		// The proxy provider goes through the same lookup, under the RTVProxy key.
		clz = readManifestValue(app, "RTVProxy");
		if (clz == null || clz.length() == 0)
			clz = "com.seltatro.snake.rtvgame.RTVProxyImpl";
		try {
			Class c = Class.forName(clz);
			if (c != null)
				proxy = new ProxyHolder((ProxyHolder.ProxyProvider) c
						.newInstance());
			else
				proxy = null;
		} catch (Exception e) {
			// If loading fails, proxy stays null, so getProxy returns null.
			Toast.makeText(app, "初始化失败，可能无法访问网络", Toast.LENGTH_LONG).show();
		}

		// Assigned last, and the context must be an Application; the application class passes
		// itself.
		this.application = (Application) app;
	}

	/**
	 * Every wrapper below dereferences api directly, so each one requires a successful load in the
	 * constructor.
	 */
	public void login(Activity context, ResultCallback rc) {
		api.login(context, rc);
	}

	public void pay(Activity context, String item, int amount, String extra,
			ResultCallback rc) {
		api.pay(context, item, amount, extra, rc);
	}

	public void setNickname(String nickname, ResultCallback rc) {
		api.nickname(nickname, rc);
	}

	public void fetchUser(ResultCallback rc) {
		api.user(rc);
	}

	public void startPlay(String room, ResultCallback rc) {
		api.play(room, rc);
	}

	public void report(String mode, int length, int kill, ResultCallback rc) {
		api.report(mode, length, kill, rc);
	}

	public void bindSkin(String orderId, int skinId, ResultCallback rc) {
		api.skinbind(orderId, skinId, rc);
	}

	public void reportQuestion(String id, String desc, ResultCallback rc) {
		api.reportques(id, desc, rc);
	}

	public void changeSkin(int id, ResultCallback rc) {
		api.changeskin(id, rc);
	}

	public void checkRule(String rule, ResultCallback rc) {
		api.checkrule(rule, rc);
	}

	public void applyRule(String rule, ResultCallback rc) {
		api.applyrule(rule, rc);
	}

	public void claimFreeAds(String method, ResultCallback rc) {
		api.freeads(method, rc);
	}

	public void showAds(Activity context, ResultCallback rc) {
		api.showads(context, rc);
	}

	/**
	 * Returns the meta-data value as text, so an integer entry of 3 becomes "3", and returns ""
	 * when the key or the whole bundle is absent.
	 */
	private String readManifestValue(Context context, String key) {
		PackageManager pm = context.getPackageManager();
		Object res = null;
		try {
			String pkg = context.getPackageName();
			ApplicationInfo info = pm.getApplicationInfo(pkg,
					PackageManager.GET_META_DATA);
			if (info != null && info.metaData != null)
				res = info.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package is not found, this throws an unchecked exception instead of
			// returning a default.
			throw new RuntimeException(
					"Could not read the name in the manifest file.", e);
		}
		return (res == null ? "" : res).toString();
	}

	/**
	 * Same check as RTVApplication.isAppOnTop, but made through the stored application; returns
	 * false when no task is reported or access is refused.
	 */
	public boolean isAppOnTop() {
		ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = null;
		try {
			List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
			if (info.size() > 0) {
				cn = info.get(0).topActivity;
				Log.i("SkApplication", "current component package name: " + cn.getPackageName() + "   build config package name: com.seltatro.snake");
				return "com.seltatro.snake".equals(cn.getPackageName());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return false;
	}
}
