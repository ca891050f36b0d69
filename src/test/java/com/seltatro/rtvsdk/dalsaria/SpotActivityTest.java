package com.seltatro.rtvsdk.dalsaria;

import static com.seltatro.rtvsdk.dalsaria.SplashAdActicityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalsaria.ad.AdApiClient;
import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.AdSdk;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.view.AdVideoView;
import com.seltatro.standin.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpotActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        AdServer.reports.clear();
        Field instance = AdSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdSdk.getInstance(app).init("key", "secret");
    }

    @Test
    public void downloadedVideoAdPlaysItsCountdownAndReturnsShown() throws Exception {
        String url = AdServer.FILES + "spot.mp4";
        AdInfoEntity ad = new AdInfoEntity();
        ad.setAdId("v1");
        ad.setAdImageUrl(url);
        ad.setType(2);
        ad.setOpendate("0");
        ad.setClosedate("9999999999999");
        ad.setIsDownloadVideo(1);
        AdInfoCache.getInstance(app).saveAd(ad);

        SpotActivity spot = Robolectric.setupActivity(SpotActivity.class);
        ViewGroup content = spot.findViewById(android.R.id.content);
        AdVideoView view = (AdVideoView) content.getChildAt(content.getChildCount() - 1);
        ShadowVideoView player = shadowOf(view.videoView);
        assertEquals(AdApiClient.getVideoPath(url), player.getVideoPath());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("spot"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource("spot");
        media.prepare();
        player.getOnPreparedListener().onPrepared(media);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", view.timeView.getText().toString());
        assertFalse(spot.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(spot.isFinishing());
        assertEquals(SpotActivity.RESULT_AD_SHOWN, shadowOf(spot).getResultCode());
        waitFor(() -> AdServer.reports.size() == 1);
        assertEquals("2", AdServer.reports.get(0).get("adtype"));
        assertEquals("1", AdServer.reports.get(0).get("showtimes"));
    }
}
