/*
 * Application entry point that wires up the SDK, analytics, image loading and the RTVHelper
 * singleton. Android calls attachBaseContext before onCreate, so the SDK and RTVHelper are built
 * first. onCreate then loads the manifest meta-data, starts analytics from it and configures the
 * image loader. Each lifecycle callback forwards to the SDK's application object only when the SDK
 * was created, so a failed SDK setup skips these dispatches.
 */
package com.seltatro.snake.rtv;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.seltatro.rtvsdk.RtvSdk;
import com.seltatro.rtvsdk.RTVModule;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.base.AppManager;
import com.seltatro.snake.helper.app.SkHelper;
import com.seltatro.snake.helper.device.FileConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class RTVApplication extends Application {
    private final String TAG = RTVApplication.class.getSimpleName();
    /**
     * Stays null if neither the reflected module nor the default constructor succeeds; every
     * dispatch below checks for that.
     */
    private RtvSdk sdk;
    private RTVModule module;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before initUmeng, which reads its app key and channel from the stored
        // meta-data; otherwise those reads see an empty bundle and get null.
        initMetaData();
        initUmeng();
        SkHelper.init(this);
        FileConfig.initFolder();
        registerActivityLifecycleCallbacks(AppManager.getInstance());
        initImageLoader(this);
        Log.i("999", "---->SkApplication onCreate process=" + getProcessName(this));

        // Dispatched last, so the SDK sees the app after all the local setup in onCreate has
        // finished.
        if (sdk != null)
            sdk.getApplication().dispatchApplicationCreated(this);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (sdk != null)
            sdk.getApplication().dispatchConfigurationChanged(this, config);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (sdk != null)
            sdk.getApplication().dispatchLowMemory(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The guard stops a second attach from rebuilding the SDK. super.attachBaseContext goes
        // first because initSdk and RTVHelper reach the package manager through this context.
        if (sdk == null)
            initSdk();
        if (sdk != null)
            sdk.getApplication().dispatchAttachBaseContext(this, base);
    }

    private void initMetaData() {
        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // When the manifest has no meta-data, the bundle stays unset and MetaData hands out
            // empty bundles.
            if (info != null && info.metaData != null) {
                MetaData.setMetaData(info.metaData);
            } else {
                Log.e(TAG, "initMeta: ", new NullPointerException("no metaData"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUmeng() {
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(getApplicationContext(),
                MetaData.getMetaData().getString("UMENG_APPKEY"),
                MetaData.getMetaData().getString("UMENG_CHANNEL"),
                MobclickAgent.EScenarioType.E_UM_GAME_OEM, true);
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.setScenarioType(getApplicationContext(), MobclickAgent.EScenarioType.E_UM_GAME_OEM);
        MobclickAgent.setDebugMode(false);
    }

    /**
     * Tries the game module by reflection first; any exception, including a missing class, leaves
     * sdk null and triggers the default RtvSdk below.
     */
    private void initSdk() {
        // The same parameter store is passed to whichever SDK variant gets built.
        SdkParamStore paramStore = new SdkParamStore(this);
        try {
            Class c = Class.forName("com.seltatro.rtvsdk.rtvgame.RTVModuleImpl");
            if (c != null) {
                module = (RTVModule) c.newInstance();
                sdk = new RtvSdk(module);
                // The prepare result is ignored, because the callback body is empty.
                module.prepare(paramStore, new ResultCallback() {
                    @Override
                    public <T> void complete(T t, Exception e) {
                    }
                });
            } else
                sdk = new RtvSdk(this, paramStore);
        } catch (Exception ignore) {
        }

        // fall back to the default module when the game module is missing
        if (sdk == null) {
            try {
                sdk = new RtvSdk(this, paramStore);
            } catch (Exception e) {
                Log.e(TAG, "module create exception", e);
            }
        }

        // Constructing RTVHelper registers it as the static instance, which ProxiedImageDownloader
        // later reaches through RTVHelper.getProxy.
        new RTVHelper(this);
    }

    /**
     * Scans the running processes for this pid; returns an empty string when none match or the
     * lookup throws.
     */
    public static String getProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
                if (processInfo.pid == pid)
                    return processInfo.processName;
            }
        } catch (Exception e) {
        }
        return "";
    }

    private void initImageLoader(Context context) {
        // The disk cache lives under a path built from the package name, so a package a.b gives
        // /data/data/a.b/snakes/.
        File cacheDir = new File("/data/data/" + context.getPackageName() + "/snakes/");

        // LIFO processing loads the most recently requested images first, and the proxied
        // downloader sends every fetch through the configured proxy.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .diskCache(new UnlimitedDiskCache(cacheDir) {
                    // Overridden to do nothing, so requests to clear the cache leave the files on
                    // disk.
                    @Override
                    public void clear() {
                        // nothing to do
                    }
                })
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new ProxiedImageDownloader(this))
                .build();
        // The loader must be initialized before any display call; here that happens once, inside
        // onCreate.
        ImageLoader.getInstance().init(config);
    }

    /**
     * True only when the top task's activity belongs to package com.seltatro.snake; returns false
     * when no task is reported or a SecurityException is thrown.
     */
    public boolean isAppOnTop() {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = null;
        try {
            // Asking for one task returns only the front task, whose top activity is compared
            // below.
            List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(1);
            if (info.size() > 0) {
                cn = info.get(0).topActivity;
                Log.i("SkApplication", "current component package name: " +
                        cn.getPackageName() + "   build config package name: com.seltatro.snake");
                return "com.seltatro.snake".equals(cn.getPackageName());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }
}
