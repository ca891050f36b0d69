/*
 * Singleton that checks for, downloads and installs app updates. checkForUpdate posts to the
 * upgrade URL and parses the reply into UpdateInfo; if an update exists, the dialog opens after
 * one second. downloadAndInstall stores the dialog's callback, then installs at once if the APK at
 * the fixed path matches the server hash, or enqueues a DownloadManager download otherwise.
 * DownloadCompleteReceiver, which works only while an activity has registered it, matches the
 * download id, checks the hash again, then installs or reports failure. updateInfo, downloadId and
 * callback are shared between these steps.
 */
package com.seltatro.snake.helper.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.seltatro.snake.helper.device.FileConfig;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.network.HttpClient;
import com.seltatro.snake.module.net.BaseHandler;
import com.seltatro.snake.rtv.MetaData;
import com.seltatro.snake.rtv.RTVHelper;

import java.io.File;

public class UpdateManager {

    public static final String UPGRADE_URL = "https://apk-upgrade.example/api/upgrade/snake";

    /**
     * A single fixed file in FileConfig.downloadFolder, so every download replaces the previous
     * APK.
     */
    private static String apkPath;

    private long downloadId;
    private UpdateInfo updateInfo = new UpdateInfo();
    private DownloadCompleteReceiver receiver = new DownloadCompleteReceiver();
    public static UpdateManager instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public static class UpdateInfo {
        public boolean hasUpdate;
        public boolean force;
        public String versionName;
        public String url;
        public String fileHash;
        public String desc;

        public boolean isForce() {
            return force;
        }
    }

    private UpdateManager() {
        apkPath = FileConfig.downloadFolder + "snake.apk";
    }

    public void checkForUpdate() {
        // Clears any callback left by an earlier dialog, so it receives no events from this check.
        callback = null;
        fetchUpdateInfo(new UpdateCallback() {

            @Override
            public void onUpdateInfo(UpdateInfo info) {
                handleUpdateInfo(info);
            }

            @Override
            public void onError(String msg) {
            }
        });

    }

    public void handleUpdateInfo(UpdateInfo info) {
        if (info.hasUpdate) {
            // Kept so that later downloads use this URL and hash.
            updateInfo = info;
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpdateDialogActivity.start(updateInfo);
                }
            }, 1000);
        }
    }

    public interface DownloadCallback {
        void onReady();

        void onFailed();
    }

    private DownloadCallback callback;

    public void downloadAndInstall(DownloadCallback callback) {
        this.callback = callback;
        installOrDownload();
    }

    public void installOrDownload() {
        // A matching APK from an earlier download is reused with no new download: the callback is
        // told first, then the installer opens.
        if (isApkValid()) {
            if (callback != null) {
                callback.onReady();
            }
            installDownloadedApk();
        } else {
            ToastUtil.show("");
            // Completion is handled by DownloadCompleteReceiver, not here.
            startDownload(updateInfo.url, true);
        }
    }

    public void installDownloadedApk() {
        installApk(apkPath);
    }

    public void installApk(String apkPath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        RTVHelper.getApplication().startActivity(intent);
    }

    private void startDownload(String url, boolean notification) {
        DownloadManager manager = (DownloadManager) RTVHelper.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (notification) {
            // The notification stays visible during the download and after it completes.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // An old apk at the path would make the download manager save under another name.
        new File(apkPath).delete();
        request.setDestinationUri(Uri.fromFile(new File(apkPath)));
        // The id is kept so that the receiver ignores completion broadcasts for other downloads.
        downloadId = manager.enqueue(request);
    }

    public boolean isApkValid() {
        File apkFile = new File(apkPath);
        if (apkFile.exists()) {
            try {
                String fileHash = FileHashUtil.hashFile(apkFile);
                // Valid only when the block hash of the file equals the server's fileHash. A
                // missing file, a mismatch or any exception gives false.
                if (fileHash.equals(updateInfo.fileHash)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void fetchUpdateInfo(UpdateCallback listener) {
        // An UpgradeUrl entry in the app meta-data overrides the default URL; the request is sent
        // with a null body.
        HttpClient.post(MetaData.getMetaData().getString("UpgradeUrl", UPGRADE_URL), null, new UpdateInfoCallback(listener));
    }

    /**
     * Completion broadcasts that arrive while no activity has registered the receiver are missed,
     * so nothing is installed.
     */
    public void registerDownloadReceiver(Activity context) {
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregisterDownloadReceiver(Activity context) {
        context.unregisterReceiver(receiver);
    }

    interface UpdateCallback {
        void onUpdateInfo(UpdateInfo info);

        void onError(String msg);
    }

    class UpdateInfoCallback extends BaseHandler {
        final UpdateCallback listener;

        UpdateInfoCallback(UpdateCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(JsonObject result) {
            // The reply must carry an integer "code" and an object "result". Only code 200 is
            // parsed, with Gson mapping the JSON keys onto the UpdateInfo fields.
            int code = result.get("code").getAsInt();
            JsonObject resultJson = result.get("result").getAsJsonObject();
            Log.i("999", "----->updateUtil getUpdateInfo result=" + resultJson);
            if (code == 200) {
                UpdateInfo updateInfo = new Gson().fromJson(resultJson, UpdateInfo.class);
                listener.onUpdateInfo(updateInfo);
            } else {
                listener.onError("");
            }
        }

        @Override
        public void onFailure(String msg, @Nullable JsonObject result) {
            listener.onError(msg);
        }
    }

    class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is returned when the broadcast carries no id.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.i("999", "------>completeDownloadId=" + completeDownloadId + " downloadId=" + downloadId);

            if (completeDownloadId == downloadId) {
                // The file is checked again before installing. A failed check shows a toast and
                // calls onFailed, which lets the dialog offer a retry.
                if (isApkValid()) {
                    if (callback != null) {
                        callback.onReady();
                    }
                    installDownloadedApk();
                } else {
                    ToastUtil.show("");
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        }
    }

}
