package com.seltatro.snake.module.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seltatro.snake.helper.util.FileUtil;
import com.seltatro.snake.rtv.RTVHelper;
import com.seltatro.standin.DownloadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Test
    public void downloadsThePluginItsInfoNamesAndKeepsItOnlyWhenTheMd5Matches() throws Exception {
        DownloadServer.start();
        File jar = new File(RTVHelper.getApplication().getFilesDir(), "plugin/share/wpshare.jar");
        // the plugin info as the account API answers it, saved where PluginManager reads it at its start
        String info = DownloadServer.pluginInfo();
        FileUtil.writeFile("plugin_info.a", info);
        PluginManager.resetInstance();
        PluginManager.getInstance();
        assertTrue(waitFor(() -> jar.length() > 0 && !shadowOf(Looper.getMainLooper()).isIdle() == false));
        assertTrue("kept: its md5 matches", jar.exists());

        // a wrong md5: the cached jar is downloaded again and then dropped
        FileUtil.writeFile("plugin_info.a", info.replaceAll("\"md5\":\"[^\"]*\"", "\"md5\":\"other\""));
        long before = jar.lastModified();
        PluginManager.resetInstance();
        PluginManager.getInstance();
        assertTrue(waitFor(() -> !jar.exists()));
        assertFalse(jar.exists() && jar.lastModified() == before);
    }

    static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }
}
