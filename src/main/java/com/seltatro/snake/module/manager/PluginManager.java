/*
 * Loads an optional share and login plugin. A jar kept under the app's files directory is checked
 * against an expected MD5 and, when it matches, opened with a DexClassLoader that the share bridge
 * classes use. The expected URL and MD5 come from stored plugin info, which initLocalData reads in
 * the constructor before checkPlugin runs. A missing or mismatched jar triggers a wipe of its
 * folder and a new download, and the downloading flag blocks a second download until
 * PluginLoadCallback clears it. loginWithWechat, shareToWechat and shareToWeibo first check for a
 * loader through isPluginLoaded, which retries loading when there is none.
 */
package com.seltatro.snake.module.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.seltatro.snake.base.BaseDataManager;
import com.seltatro.snake.helper.util.FileDownloader;
import com.seltatro.snake.helper.util.SecurityUtil;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.network.api.RankApi;
import com.seltatro.snake.module.net.PluginHandler;
import com.seltatro.snake.module.share.callback.ShareCallback;
import com.seltatro.snake.module.share.model.ShareInfo;
import com.seltatro.snake.module.share.sina.SinaShareActivity;
import com.seltatro.snake.module.share.sina.SinaShareBridge;
import com.seltatro.snake.module.share.wechat.WeChatShareBridge;
import com.seltatro.snake.module.share.wechat.WeChatShareInfo;
import com.seltatro.snake.rtv.RTVHelper;

import dalvik.system.DexClassLoader;

import java.io.File;

public class PluginManager extends BaseDataManager{

    private static PluginManager instance;

    /**
     * These paths are computed once, when the class is first loaded, from the application object.
     * RTVHelper's application must be available by then, and the paths stay fixed across
     * resetInstance.
     */
    private static final String pluginDir = RTVHelper.getApplication().getFilesDir().getAbsolutePath();
    /**
     * Native library folder passed to DexClassLoader: a lib folder beside the files directory.
     */
    private static final String libDir = RTVHelper.getApplication().getFilesDir().getParent() + "/lib";
    private static final String pluginPath = pluginDir + "/plugin/share/wpshare.jar";

    /**
     * Null until a verified jar has been opened; the bridge calls need it.
     */
    private DexClassLoader pluginLoader;
    /**
     * True from the start of a download until its callback runs; checkPlugin does nothing while it
     * is set.
     */
    private boolean downloading;

    private static final String DEFAULT_EMPTY = "";
    /**
     * initLocalData replaces this and pluginMd5 with the stored plugin info; if loading fails,
     * both keep their initial values.
     */
    private String pluginUrl = "http://plugins.example/wpshare5.jar";
    private String pluginMd5 = "";
    /**
     * Set by shareWebUrl and sent by shareToWeibo.
     */
    private Bitmap shareBitmap;

    private static final String DEFAULT_EMPTY_PATH = "";
    private static final String PLUGIN_URL = "http://plugins.example/wpshare5.jar";

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    private PluginManager() {
        initLocalData();
        // Order matters: initLocalData must set pluginUrl and pluginMd5 first, or the cached jar
        // would be checked against, and downloaded from, the initial values.
        checkPlugin(pluginPath);
    }

    public void fetchPluginInfo() {
        RankApi.fetchPluginInfo(new PluginHandler.PluginListener() {
            @Override
            public void onPlugin(String json, String pluginUrl, String md5) {
                // Only the raw json is saved. The url and md5 arguments are ignored, so the values
                // in use stay as they are until initLocalData runs again.
                saveData(json);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }


    private void checkPlugin(String pluginPath) {
        // a download still running is left to finish: a second one would clear its file
        if (pluginLoader == null && !downloading){
            try {
                Log.d("999", "----->PluginManager checkPluginShare pluginPath=" + pluginPath);
                File pluginFile = new File(pluginPath);
                if (pluginFile.exists()) {
                    byte[] md5 = SecurityUtil.md5File(pluginFile);
                    String realMd5 = SecurityUtil.toEncodedString(md5);
                    Log.d("999", "----->PluginManager checkPluginShare md5=" + realMd5);
                    // the cached file is reused only when its MD5 matches the expected one
                    if (pluginMd5.equals(realMd5)) {
                        Log.d("999", "----->PluginManager user cache plugin file");
                        initDexLoader(pluginPath);
                    }else {
                        // A mismatch starts a fresh download, and the download first empties the
                        // plugin folder, which removes this file too.
                        downloadPlugin(pluginFile);
                    }
                } else {
                    downloadPlugin(pluginFile);
                }
            } catch (Exception e) {
                // Errors are only printed. pluginLoader stays null, so the next isPluginLoaded
                // call tries again.
                e.printStackTrace();
            }
        }

    }

    private void initDexLoader(String pluginPath) {
        Log.d("999", "------>PluginManager initDexLoader pluginPath="+pluginPath);
        try {
            File pluginFile = new File(pluginPath);
            // The jar's own folder is passed as the optimized output folder, and the system class
            // loader is the parent. If this throws, pluginLoader stays null.
            pluginLoader = new DexClassLoader(pluginFile.toString(),
                    pluginFile.getParentFile().getAbsolutePath(),
                    libDir, ClassLoader.getSystemClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loginWithWechat(Context context) {
        if (this.isPluginLoaded()) {
            WeChatShareBridge.login(context, pluginLoader);
        }
    }

    public void shareToWechat(Context context, WeChatShareInfo shareInfo) {
        if (this.isPluginLoaded()) {
            WeChatShareBridge.share(context, pluginLoader, shareInfo);
        }
    }

    public void handleWechatResponse(Context context, String shareTag, Intent intent, ShareCallback callback) {
        // Unlike the share calls, this does not go through isPluginLoaded, so no notice or reload
        // happens, and pluginLoader is passed even when it is null.
        WeChatShareBridge.handleResponse(context, shareTag, pluginLoader, intent, callback);
    }

    public void shareToQq(Activity context, ShareInfo shareInfo) {
    }

    public void shareImageToQq(Activity context, String imagePath) {
    }

    public void shareToQzone(Activity context, ShareInfo shareInfo) {
        if (this.isPluginLoaded()) {
        }
    }

    public boolean shareToWeibo(Activity context, String tag, String shareText, Bitmap image) {
        if (this.isPluginLoaded()) {
            // The bitmap sent is the one stored by shareWebUrl; the image argument is not read.
            // Returns the bridge's result, or false when no loader exists.
            return SinaShareBridge.share(context, pluginLoader, tag, shareText, this.shareBitmap);
        }
        return false;
    }

    public void handleWeiboResponse(Activity context, String tag, Intent intent, ShareCallback callback) {
        SinaShareBridge.handleResponse(context, pluginLoader, tag, intent, callback);
    }

    public void shareWebUrl(Activity activity, Bitmap bitmap, String webUrl) {
        // The bitmap is kept on the manager rather than put in the intent; shareToWeibo reads it
        // from there.
        shareBitmap = bitmap;
        Intent intent = new Intent(activity, SinaShareActivity.class);
        intent.putExtra("share_url", webUrl);
        // Set before startActivity, so the flag already holds true when the activity is created.
        SinaShareActivity.startShare = true;
        activity.startActivity(intent);
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    /*
     Returns whether the plugin is loaded; otherwise shows a notice and starts loading it again,
     unless its download is still running.
    */
    private boolean isPluginLoaded() {
        boolean isLoaded = false;
        if (pluginLoader != null) {
            isLoaded = true;
        } else {
            ToastUtil.show(DEFAULT_EMPTY);
            checkPlugin(pluginPath);
        }
        return isLoaded;
    }

    /**
     * Receives the result of one download for one target path; each download gets a new instance.
     */
    class PluginLoadCallback implements FileDownloader.Callback {

        final String pluginPath;

        PluginLoadCallback(String pluginPath) {
            this.pluginPath = pluginPath;
        }

        @Override
        public void onSuccess() {
            Log.d("999", "------>PluginManager loadFile onSuccess, pluginPath=" + pluginPath);
            // Cleared before verification so that a later checkPlugin can start a new download
            // even if the MD5 check fails.
            downloading = false;
            try {
                File pluginFile = new File(pluginPath);
                String realMd5 = SecurityUtil.toEncodedString(SecurityUtil.md5File(pluginFile));
                // the downloaded file is loaded only when its MD5 matches the expected one
                if (pluginMd5.equals(realMd5)) {
                    initDexLoader(pluginPath);
                } else {
                    Log.d("999", "------>PluginManager loadFile md5 mismatch, md5=" + realMd5);
                    // With the bad file deleted, the loader stays null; the next isPluginLoaded
                    // call finds no file and downloads again.
                    pluginFile.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure() {
            Log.d("999", "------>PluginManager loadFile onFailed, pluginPath=" + pluginPath);
            // No retry starts here; the next isPluginLoaded call starts one.
            downloading = false;
        }
    }

    /**
     * Creates the folder if it is missing, then deletes each entry in it. File.delete does not
     * remove a folder that still holds files.
     */
    private void clearDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    private void downloadPlugin(File pluginFile) {
        // Set before the folder is cleared and the download starts, so any checkPlugin call made
        // in the meantime returns at once.
        downloading = true;
        clearDirectory(pluginFile.getParentFile());
        startDownload(pluginFile.getAbsolutePath());
    }

    private void startDownload(String pluginPath) {
        Log.d("999", "----->PluginManager start load, url=" + pluginUrl);
        // Downloads from pluginUrl as set by initLocalData; the callback checks the result against
        // pluginMd5.
        FileDownloader.downloadWithRetry(pluginUrl, pluginPath, 15, new PluginLoadCallback(pluginPath));
    }


    @Override
    public String getStorageName() {
       return "plugin_info.a";
    }

    @Override
    public void initLocalData() {
        // Reads the stored plugin info from getFilePath(). On success, the URL and MD5 used for
        // checks and downloads are replaced; on error, both keep their current values.
        PluginHandler.loadLocal(getFilePath(), new PluginHandler.PluginListener() {
            @Override
            public void onPlugin(String json, String plugin_url, String plugin_md5) {
                Log.d("999", "------>PluginManager initLocalData plugin_url="+plugin_url);
                pluginUrl = plugin_url;
                pluginMd5 = plugin_md5;
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    public static void resetInstance() {
        // The next getInstance builds a new manager, which rereads the stored info and checks the
        // plugin again.
        instance = null;
    }
}
