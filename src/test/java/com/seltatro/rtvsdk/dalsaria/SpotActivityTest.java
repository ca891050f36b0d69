package com.seltatro.rtvsdk.dalsaria;

import static com.seltatro.rtvsdk.dalsaria.SplashAdActicityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SpotActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The splash tests' reset: an empty ad server and a rebuilt AdSdk singleton.
        SplashAdActicityTest.freshSdk(app);
    }

    /** Home's free-ads button: the downloaded video plays its countdown, and the caller hears "shown". */
    @Test
    public void downloadedVideoAdPlaysToItsEndAndTheCallerHearsItWasShown() throws Exception {
        String url = saveVideoAd();

        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final Object[] shown = new Object[1];
        RTVHelper.getInstance().showAds(home, new ResultCallback() {
            @Override
            public <T> void complete(T result, Exception e) {
                // One slot holds the result, or the exception on failure.
                shown[0] = e == null ? result : e;
            }
        });
        // showAds is expected to start SpotActivity for a result; the test builds that activity
        // itself from the captured intent.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        SpotActivity spot = Robolectric.buildActivity(SpotActivity.class, started.intent).setup().get();
        AdVideoView view = adView(spot);
        ShadowVideoView player = shadowOf(view.videoView);
        // The player gets the local file the URL downloads to, not the URL.
        assertEquals(AdApiClient.getVideoPath(url), player.getVideoPath());

        // A 2000 ms video counts down from 2, and the spot stays open until that count ends.
        play(spot, 2000);
        assertEquals("2", view.timeView.getText().toString());
        assertFalse(spot.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(spot::isFinishing);
        // The spot's result code and intent are passed back to home by hand so the showAds
        // callback can run.
        shadowOf(home).receiveResult(started.intent, shadowOf(spot).getResultCode(), shadowOf(spot).getResultIntent());
        waitFor(() -> shown[0] != null);
        assertEquals(true, shown[0]);
        waitFor(() -> AdServer.reports.size() == 1);
        // The report names adtype 2, the type set on the cached ad.
        assertEquals("2", AdServer.reports.get(0).get("adtype"));
        assertEquals("1", AdServer.reports.get(0).get("showtimes"));
        waitFor(() -> AdInfoCache.getAdById("v1") == null); // the server has it no more: dropped
    }

    @Test
    public void videoEndingBeforeItsRoundedCountdownEndsTheAdOnce() throws Exception {
        saveVideoAd();
        SpotActivity spot = Robolectric.buildActivity(SpotActivity.class).setup().get();
        MediaPlayer media = play(spot, 1600); // counts down from 2
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 1600 ms rounds to a 2 s count; completion is fired by hand after 1 s of it, and the next
        // 2 s let the countdown end as well.
        shadowOf(adView(spot).videoView).getOnCompletionListener().onCompletion(media);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(spot.isFinishing());
        waitFor(() -> AdServer.reports.size() == 1);
        // Any log under SpotActivity containing "already finish" would mean the ad was ended a
        // second time.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("SpotActivity")) {
            assertFalse(log.msg, log.msg.contains("already finish"));
        }
    }

    @Test
    public void adDroppedWhilePlayingStillEndsItsCountdown() throws Exception {
        saveVideoAd(); // not in the server's list: the report of a show answers "expired" and drops it
        SpotActivity first = Robolectric.buildActivity(SpotActivity.class).setup().get();
        SpotActivity again = Robolectric.buildActivity(SpotActivity.class).setup().get(); // shows it too
        play(first, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The ad leaves the cache after the first spot's show is reported.
        waitFor(() -> AdInfoCache.getAdById("v1") == null);
        play(again, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second spot, whose ad was removed mid-show, still finishes when its count ends.
        assertTrue(again.isFinishing());
    }

    @Test
    public void videoWhoseChecksumDiffersIsNotKeptAsDownloaded() throws Exception {
        String url = AdServer.FILES + "spot.mp4";
        // The ad comes with an md5 that the downloaded file is checked against.
        AdServer.ads.put("2", Collections.singletonList("{\"adid\":\"v2\",\"adimageurl\":[\"" + url
                + "\"],\"md5\":\"00000000000000000000000000000000\",\"opendate\":\"0\",\"closedate\":\"9999999999999\"}"));
        Robolectric.buildActivity(SpotActivity.class).setup(); // nothing to play yet: it fetches the list
        // Waits until bytes of the download reach the video path.
        waitFor(() -> new File(AdApiClient.getVideoPath(url)).length() > 0);
        // Real sleeps let the write and the check run on their own threads around the looper
        // drain.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle(); // the download's end starts the check
        Thread.sleep(200);
        // After the failed check no ad counts as downloaded.
        assertNull(AdInfoCache.getInstance(app).getDownloadedAd());
    }

    /** A downloaded video ad in the cache; returns its url. */
    private String saveVideoAd() {
        String url = AdServer.FILES + "spot.mp4";
        AdInfoEntity ad = new AdInfoEntity();
        ad.setAdId("v1");
        ad.setAdImageUrl(url);
        ad.setType(2);
        ad.setOpendate("0");
        ad.setClosedate("9999999999999");
        ad.setIsDownloadVideo(1);
        AdInfoCache.getInstance(app).saveAd(ad);
        return url;
    }

    /** No real playback here: the spot's player reports a prepared video of the given length. */
    private static MediaPlayer play(SpotActivity spot, int millis) throws Exception {
        // Media info of the given length is registered under a name per length, so prepare()
        // succeeds for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("spot" + millis), new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource("spot" + millis);
        media.prepare();
        // The spot's own prepared listener is called as a ready VideoView would call it, and the
        // looper is drained so the countdown starts.
        shadowOf(adView(spot).videoView).getOnPreparedListener().onPrepared(media);
        shadowOf(Looper.getMainLooper()).idle();
        return media;
    }

    private static AdVideoView adView(SpotActivity spot) {
        ViewGroup content = spot.findViewById(android.R.id.content);
        // As in the splash test, the ad view is the last child of the content frame.
        return (AdVideoView) content.getChildAt(content.getChildCount() - 1);
    }
}
