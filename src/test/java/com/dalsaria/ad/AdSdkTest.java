/*
 * Robolectric test that the ad SDK, without the test calling init, already points its list URL at
 * the local ad server, has made the video cache directory, and stores the city the ad server
 * reports.
 */
package com.dalsaria.ad;

import static com.seltatro.rtvsdk.dalsaria.SplashAdActicityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalsaria.ad.api.ApiUrls;
import com.dalsaria.ad.util.PrefsHelper;
import com.seltatro.standin.AdServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    /** Runs before the app of the test is made: the ad server is up and no earlier app holds the SDK. */
    @BeforeClass
    public static void serverUpAndSdkUnused() throws Exception {
        AdServer.start();
        AdServer.city = "Hangzhou";
        // AdSdk keeps a static singleton; clearing it by reflection lets a new one be built for
        // this test's app.
        Field instance = AdSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void appStartInitsTheSdkWhichStoresTheCityOfTheLookup() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        assertEquals("http://127.0.0.1:18080/ad/list", ApiUrls.AD_LIST_URL);
        assertTrue(new File(app.getCacheDir(), "videos").isDirectory());
        // The city is stored asynchronously, so waitFor polls the prefs while draining the main
        // looper, failing after about 10 s.
        waitFor(() -> "Hangzhou".equals(PrefsHelper.get(app, "adcity", "")));
    }
}
