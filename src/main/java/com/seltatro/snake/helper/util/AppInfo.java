/*
 * Reads facts about the running app and device through the application object from RTVHelper:
 * version name and code, a channel value from manifest meta-data, the debuggable flag, a device
 * identifier, the package name, and whether this app owns the top task. Each lookup is a separate
 * static call with no shared state. Most catch their exceptions and return a fallback instead:
 * "error", -1, "official", false, "cant get deviceid" or a fixed package name.
 */
package com.seltatro.snake.helper.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.seltatro.snake.rtv.RTVHelper;

import java.util.List;

public class AppInfo {

    private static String TAG = AppInfo.class.getSimpleName();

    /**
     * Returns the versionName from this package's PackageInfo. Any failure, such as the package
     * lookup throwing, yields the literal "error".
     */
    public static String getVersionName() {
        String versionName;
        try {
            PackageManager manager = RTVHelper.getApplication().getPackageManager();
            PackageInfo info = manager.getPackageInfo(RTVHelper.getApplication().getPackageName(), 0);
            String appName = info.applicationInfo.loadLabel(manager).toString();
            versionName = info.versionName;

        } catch (Exception e) {
            Log.i(TAG, "getVersionName: ");
            versionName = "error";

        }
        return versionName;
    }
    /**
     * Same lookup as getVersionName, but returns versionCode, or -1 on failure, so a failed read
     * can be told apart from a real code.
     */
    public static int getVersionCode() {
        int versionCode;
        try {
            PackageManager manager = RTVHelper.getApplication().getPackageManager();
            PackageInfo info = manager.getPackageInfo(RTVHelper.getApplication().getPackageName(), 0);
            String appName = info.applicationInfo.loadLabel(manager).toString();
            versionCode = info.versionCode;

        } catch (Exception e) {
            Log.i(TAG, "getVersionName: ");
            versionCode = -1;

        }
        return versionCode;
    }

    /**
     * "official" is kept only when the package manager or the meta-data bundle is null, or when
     * the lookup throws NameNotFoundException. If the bundle exists but lacks the key, getString
     * returns null, so the result is null rather than "official".
     */
    public static String getChannel() {
        String channel = "official";
        try {
            PackageManager pm = RTVHelper.getApplication().getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(RTVHelper.getApplication().getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    channel = appInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channel;
    }

    /**
     * 是否是debug包
     */
    public static boolean isDebuggable(){
        try{
            // Tests the FLAG_DEBUGGABLE bit of the application flags. Any exception falls through
            // to the final false.
            if( (RTVHelper.getApplication().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) !=0 )
                return true;
            else
                return false;
        }catch(Exception e){

        }
        return false;
    }
    /**
     * 获取设备id
     */
    public static String getDeviceId() {
        // Every path below overwrites this, so the method never returns an empty string.
        String devId = "";
        try {
            // getDeviceId needs phone-state permission and is barred on newer platforms; its
            // SecurityException leaves only the Android ID.
            TelephonyManager tm = (TelephonyManager) RTVHelper.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceid = null;
            try {
                deviceid = tm.getDeviceId();
            } catch (SecurityException e) {
                Log.e("DeviceIdUtil", e.toString());
            }
            String androidId = Settings.Secure.getString(RTVHelper.getApplication()
                            .getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The Android ID wins whenever it is non-empty and differs from the fixed rejected
            // value, even if a telephony id was also read. Only otherwise is the telephony id
            // used, and the same value is rejected there too. Example: an empty Android ID and a
            // device id of "123" give "deviceid_123".
            if(!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                devId = "android_" + androidId;
            } else if(TextUtils.isEmpty(deviceid) || "9774d56d682e549c".equals(deviceid)) {
                devId = "cant get deviceid";
            } else {
                devId = "deviceid_" + deviceid;
            }
        } catch (Exception e) {
            // Reached by other failures, such as a missing telephony service making the
            // getDeviceId call throw.
            Log.e("DeviceIdUtil", e.toString());
            devId = "cant get deviceid";
        }
        return devId;

    }

    /**
     * 获取包名
     */
    public static String getPackageName() {
        // Fallback returned when the package lookup throws; otherwise the result is the package
        // name reported by PackageInfo.
        String packageName = "com.seltatro.snake";
        try {
            packageName = RTVHelper.getApplication().getPackageManager().getPackageInfo(RTVHelper.getApplication()
                    .getPackageName(), 0).packageName;
        } catch (Exception e) {
        }
        return packageName;
    }

    /**
     * 判断APP是否位于顶层前台
     */
    public static boolean isAppOnTop() {
        String pkgName = RTVHelper.getApplication().getPackageName();
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        ActivityManager am = (ActivityManager) RTVHelper.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task, the most recent, and compares the package of its top activity with
        // this app's package.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (pkgName.equals(taskInfo.get(0).topActivity.getPackageName())) {
            return true;
        }

        return false;
    }

}
