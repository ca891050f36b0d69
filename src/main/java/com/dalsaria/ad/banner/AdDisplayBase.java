/*
 * Abstract base for full-screen ad displays. It holds the countingDown and closeWhenDone flags,
 * which subclasses and their handlers and listeners read and write. Its Context constructor
 * schedules a device-info upload unless a stored flag says one already succeeded, then runs the
 * com.e.a.i calls. Subclasses supply show, showAd, requestAd, reportAdStats and release.
 */
package com.dalsaria.ad.banner;

import android.content.Context;
import android.os.Handler;

import com.dalsaria.ad.util.DeviceUtils;
import com.dalsaria.ad.util.PrefsHelper;

public abstract class AdDisplayBase {

    /**
     * True while a countdown is running. Handlers and media listeners read it to decide which
     * message code to post or act on.
     */
    public boolean countingDown = false;

    /**
     * Copied from showAd's isAutoClose. When true, the handler calls release at the end of the
     * countdown.
     */
    public boolean closeWhenDone = false;

     abstract void show();

     abstract void showAd(boolean isAutoClose);

     abstract void requestAd();

     abstract void reportAdStats();

     abstract void release();

    public AdDisplayBase() {
    }

    public AdDisplayBase(Context context) {
        // 上传设备信息
        scheduleDeviceInfoUpload(context);
        // Any exception from the two calls is swallowed, so construction always goes on.
        try {
            // 初始化秒针
            com.e.a.i.a(true);
            com.e.a.i.a(context);
        } catch (Exception e) {
            // 不需要处理
        }
    }

    private void scheduleDeviceInfoUpload(final Context context) {
        // DeviceInfoCallback writes this flag only after an upload succeeds, so each construction
        // schedules another attempt until one does.
        boolean deviceInfoUploadTag = (Boolean) PrefsHelper.get(context, "deviceinfouploadtag", false);
        if (!deviceInfoUploadTag) {
            DeviceUtils.collectMemoryInfo();
            // Memory info is collected now and read later by the uploader from DeviceUtils.memory.
            // The no-argument Handler runs the upload 5 s later on the constructing thread's
            // Looper.
            new Handler().postDelayed(new DeviceInfoUploader(this, context), 5000L);
        }
    }
}
