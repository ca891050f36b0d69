package com.seltatro.rtvsdk.dalsaria;

import static com.seltatro.rtvsdk.dalsaria.SplashAdActicityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalsaria.ad.AdApiClient;
import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.view.AdVideoView;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.activity.BaseActivity;
import com.seltatro.snake.rtv.RTVHelper;
import com.seltatro.standin.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SpotActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SplashAdActicityTest.freshSdk(app);
    }

    /** Home's free-ads button: the downloaded video plays its countdown, and the caller hears "shown". */
    @Test
    public void downloadedVideoAdPlaysToItsEndAndTheCallerHearsItWasShown() throws Exception {
        String url = AdServer.FILES + "spot.mp4";
        AdInfoEntity ad = new AdInfoEntity();
        ad.setAdId("v1");
        ad.setAdImageUrl(url);
        ad.setType(2);
        ad.setOpendate("0");
        ad.setClosedate("9999999999999");
        ad.setIsDownloadVideo(1);
        AdInfoCache.getInstance(app).saveAd(ad);

        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final Object[] shown = new Object[1];
        RTVHelper.getInstance().showAds(home, new ResultCallback() {
            @Override
            public <T> void complete(T result, Exception e) {
                shown[0] = e == null ? result : e;
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        SpotActivity spot = Robolectric.buildActivity(SpotActivity.class, started.intent).setup().get();
        ViewGroup content = spot.findViewById(android.R.id.content);
        AdVideoView view = (AdVideoView) content.getChildAt(content.getChildCount() - 1);
        ShadowVideoView player = shadowOf(view.videoView);
        assertEquals(AdApiClient.getVideoPath(url), player.getVideoPath());

        // no real playback here: the player reports a prepared 2 s video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("spot"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource("spot");
        media.prepare();
        player.getOnPreparedListener().onPrepared(media);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", view.timeView.getText().toString());
        assertFalse(spot.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(spot::isFinishing);
        shadowOf(home).receiveResult(started.intent, shadowOf(spot).getResultCode(), shadowOf(spot).getResultIntent());
        waitFor(() -> shown[0] != null);
        assertEquals(true, shown[0]);
        waitFor(() -> AdServer.reports.size() == 1);
        assertEquals("2", AdServer.reports.get(0).get("adtype"));
        assertEquals("1", AdServer.reports.get(0).get("showtimes"));
    }
}
