/*
 * Checks the update flow that opening Home starts. The app starts the update dialog activity, and
 * its confirm button queues a DownloadManager request for the new apk. A local download server
 * supplies the update answer and APK_URL. A one-byte apk left in the download folder must be gone
 * by the time the new download is set to save at the same path.
 */
package com.seltatro.snake.helper.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.helper.device.FileConfig;
import com.seltatro.snake.module.home.HomeScreen;
import com.seltatro.snake.rtv.RTVHelper;
import com.seltatro.standin.DownloadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void homeOpeningOffersTheUpdateDialogWhoseButtonDownloadsTheApk() throws Exception {
        DownloadServer.start();
        ShadowApplication app = shadowOf(RTVHelper.getApplication());
        UpdateManager.instance = null;   // a fresh start: the manager takes this run's download folder
        File apk = new File(FileConfig.downloadFolder + "snake.apk");
        Files.write(apk.toPath(), new byte[]{1});   // the apk of an earlier update
        HomeScreen.open();
        // The dialog is started from the application context, so the test looks in the
        // application's queue.
        HomeScreen.waitFor(() -> app.peekNextStartedActivity() != null);
        Intent started = app.getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());

        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, started).setup().get();
        assertEquals("新版本 1.2.3", ((TextView) dialog.findViewById(R.id.activity_dialog_desc_tx)).getText().toString());
        dialog.findViewById(R.id.activity_dialog_sure_bt).performClick();
        DownloadManager downloads = (DownloadManager) RTVHelper.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The request's URI must be the download server's apk address.
        assertEquals(DownloadServer.APK_URL, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // the download manager saves at the apk's own path, not beside the old apk
        assertEquals(apk.getPath(), shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath());
        // The leftover apk is deleted, since the request's destination is that same file.
        assertFalse(apk.exists());
    }
}
