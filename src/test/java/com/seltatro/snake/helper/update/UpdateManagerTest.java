package com.seltatro.snake.helper.update;

import static com.seltatro.snake.rtv.RTVHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.rtv.RTVHelper;
import com.seltatro.standin.DownloadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void updateCheckOffersTheUpdateDialogWhoseButtonDownloadsTheApk() throws Exception {
        DownloadServer.start();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        ShadowApplication app = shadowOf(RTVHelper.getApplication());
        UpdateManager.getInstance().checkForUpdate();
        Intent[] started = new Intent[1];
        waitFor(() -> { System.out.println("T " + Thread.currentThread() + " " + android.os.SystemClock.uptimeMillis() + " " + shadowOf(Looper.getMainLooper()).getScheduler().size()); return (started[0] = app.getNextStartedActivity()) != null; });
        assertEquals(UpdateDialogActivity.class.getName(), started[0].getComponent().getClassName());

        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, started[0]).setup().get();
        assertEquals("新版本 1.2.3", ((TextView) dialog.findViewById(R.id.activity_dialog_desc_tx)).getText().toString());
        dialog.findViewById(R.id.activity_dialog_sure_bt).performClick();
        DownloadManager downloads = (DownloadManager) RTVHelper.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(DownloadServer.APK_URL, shadowOf(shadowOf(downloads).getRequest(1)).getUri().toString());
    }
}
