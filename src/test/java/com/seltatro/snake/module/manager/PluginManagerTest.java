package com.seltatro.snake.module.manager;

import static com.seltatro.snake.rtv.RTVHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seltatro.snake.helper.util.FileUtil;
import com.seltatro.snake.module.home.HomeScreen;
import com.seltatro.snake.rtv.RTVHelper;
import com.seltatro.standin.DownloadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    @Test
    public void downloadsThePluginItsInfoNamesAndLoadsItOnlyWhenTheMd5Matches() throws Exception {
        DownloadServer.start();
        // where PluginManager keeps the jar: fixed when the class loads, maybe in the files of an earlier test
        Field path = PluginManager.class.getDeclaredField("pluginPath");
        path.setAccessible(true);
        File jar = new File((String) path.get(null));
        // the plugin info as the account API answers it, saved where PluginManager reads it at its start
        String info = DownloadServer.pluginInfo();
        FileUtil.writeFile("plugin_info.a", info);
        // resetInstance makes the next getInstance read plugin_info.a again and start the
        // download.
        PluginManager.resetInstance();
        PluginManager.getInstance();
        waitFor(() -> jar.length() > 0);
        // The load runs on the main looper after the download.
        shadowOf(Looper.getMainLooper()).idle();
        PluginManager.getInstance().loginWithWechat(RTVHelper.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // A loaded plugin signs in without a toast. Without the plugin, a toast is shown.
        assertEquals("loaded: no notice that it loads again", 0, ShadowToast.shownToastCount());

        // another md5: the jar is downloaded again, then dropped
        FileUtil.writeFile("plugin_info.a", info.replaceAll("\"md5\":\"[^\"]*\"", "\"md5\":\"other\""));
        PluginManager.resetInstance();
        PluginManager.getInstance();
        // The jar must appear and then be deleted, because its md5 does not match the info.
        waitFor(jar::exists);
        waitFor(() -> !jar.exists());
        PluginManager.getInstance().loginWithWechat(RTVHelper.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        // No plugin is loaded now, so the sign-in shows exactly one toast.
        assertEquals(1, ShadowToast.shownToastCount());

        // Home asks the account API for the info and saves it, for the next start
        HomeScreen.open();
        HomeScreen.waitFor(() -> info.equals(FileUtil.readFile("plugin_info.a")));
    }
}
