package com.seltatro.rtvsdk.dalsaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsaria.ad.AdInfoCache;
import com.dalsaria.ad.AdSdk;
import com.dalsaria.ad.entity.AdInfoEntity;
import com.dalsaria.ad.view.AdImageView;
import com.seltatro.standin.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashAdActicityTest {
    static final String GAME = "com.seltatro.snake.activity.LoadingActivity";
    /**
     * seconds 3 is the countdown start the countdown test reads, and the class in clickparams is
     * the activity expected after Enter.
     */
    static final String IMAGE_AD = "{\"adid\":\"a1\",\"adimageurl\":[\"" + AdServer.FILES + "splash1.png\"],"
            + "\"seconds\":3,\"opendate\":\"0\",\"closedate\":\"9999999999999\",\"clickable\":1,"
            + "\"clickparams\":\"class:com.seltatro.snake.activity.HomeActivity\"}";
    /**
     * Adds a second image URL after splash1.png inside the same adimageurl array.
     */
    static final String TWO_IMAGE_AD = IMAGE_AD.replace("splash1.png\"", "splash1.png\",\"" + AdServer.FILES + "splash2.png\"");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshSdk(app);
    }

    /** The ad server up and empty, and the SDK made anew for this test's app (it is a singleton). */
    static void freshSdk(Application app) throws Exception {
        AdServer.start();
        // AdServer's ads and reports are static, so they are emptied for each test that shares the
        // running server.
        AdServer.ads.clear();
        AdServer.reports.clear();
        Field instance = AdSdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The new singleton is initialised for the given app before any splash is built.
        AdSdk.getInstance(app).init("key", "secret");
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 20 ms real sleep, each draining the main looper so replies posted
        // from background threads run; after about 10 s the final assert fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static String next(android.app.Activity activity) {
        // Robolectric hands out the newest start first and removes it, so a second call gives the
        // start before it, and null once none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Serves the image ad and lets a first splash (that has nothing to show) cache it. */
    private void cacheImageAd(String ad) throws InterruptedException {
        AdServer.ads.put("1", Collections.singletonList(ad));
        // With nothing cached, this splash starts the game at once; the waitFor lets its list
        // fetch store the ad.
        SplashAdActicity first = Robolectric.setupActivity(SplashAdActicity.class);
        assertEquals(GAME, next(first));
        waitFor(() -> AdInfoCache.getInstance(app).getSavedAd() != null);
    }

    /** The splash with the cached ad shown over it, its countdown started. */
    private SplashAdActicity showAd(String ad) throws InterruptedException {
        cacheImageAd(ad);
        SplashAdActicity splash = Robolectric.setupActivity(SplashAdActicity.class);
        // The tests treat the hidden preview image as the sign that the ad now covers the splash.
        waitFor(() -> splash.findViewById(R.id.previewImage).getVisibility() == View.GONE);
        return splash;
    }

    private static AdImageView overlay(SplashAdActicity splash) {
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The ad view is taken as the last child added to the content frame.
        return (AdImageView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void withNoAdGoesStraightOnToTheGame() {
        SplashAdActicity splash = Robolectric.setupActivity(SplashAdActicity.class);
        assertEquals(GAME, next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cachedAdWhoseImageCannotLoadIsDroppedAndTheGameGoesOn() throws Exception {
        AdInfoEntity ad = new AdInfoEntity();
        ad.setAdId("gone");
        ad.setAdImageUrl(AdServer.FILES + "missing.png");
        ad.setSeconds(3);
        ad.setOpendate("0");
        ad.setClosedate("9999999999999");
        ad.setIsSave(1);
        AdInfoCache.getInstance(app).saveAd(ad);
        SplashAdActicity splash = Robolectric.setupActivity(SplashAdActicity.class);
        waitFor(splash::isFinishing);
        assertEquals(GAME, next(splash));
        // The failed ad must be removed from the cache, not only skipped.
        assertNull(AdInfoCache.getAdById("gone"));
    }

    @Test
    public void listRefreshCachesNewAdsAndTheirImages() throws Exception {
        cacheImageAd(IMAGE_AD);
        assertEquals("a1", AdInfoCache.getInstance(app).getSavedAd().getAdId());
        assertTrue(new java.io.File(app.getCacheDir(), "images").list().length == 1);
    }

    @Test
    public void cachedImageAdCountsDownThenGoesOnAndReportsTheShow() throws Exception {
        SplashAdActicity splash = showAd(IMAGE_AD);
        // Child 1 of the overlay is taken as the countdown text.
        TextView countdown = (TextView) overlay(splash).getChildAt(1);
        assertEquals("3", countdown.getText().toString());
        assertNull(next(splash));
        // idleFor advances the paused looper's clock without real waiting: one second takes the
        // count from 3 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", countdown.getText().toString());
        // Two more seconds end the countdown; the game starts, and the one show report carries
        // showtimes 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(GAME, next(splash));
        waitFor(() -> AdServer.reports.size() == 1);
        assertEquals("a1", AdServer.reports.get(0).get("adid"));
        assertEquals("1", AdServer.reports.get(0).get("showtimes"));
    }

    @Test
    public void backIsIgnoredAndEnterOpensTheClickTargetThenTheGame() throws Exception {
        SplashAdActicity splash = showAd(IMAGE_AD);
        Thread.sleep(1600); // keys are ignored for 1.5 s (wall clock) after the ad shows
        // Back during the ad neither finishes the splash nor starts anything.
        press(splash, KeyEvent.KEYCODE_BACK);
        assertFalse(splash.isFinishing());
        assertNull(next(splash));
        press(splash, KeyEvent.KEYCODE_ENTER);
        // newest first: the game after the click target
        assertEquals(GAME, next(splash));
        assertEquals("com.seltatro.snake.activity.HomeActivity", next(splash));
        waitFor(() -> AdServer.reports.size() == 1);
        // The Enter press arrives as a single report with clicktimes 1.
        assertEquals("1", AdServer.reports.get(0).get("clicktimes"));
    }

    @Test
    public void enterOnAnAdOfTwoImagesEndsItOnce() throws Exception {
        SplashAdActicity splash = showAd(TWO_IMAGE_AD);
        Thread.sleep(1600);
        // Enter ends the ad early; the clock is then run past the second image's time to catch a
        // second ending.
        press(splash, KeyEvent.KEYCODE_ENTER);
        assertEquals(GAME, next(splash));
        assertEquals("com.seltatro.snake.activity.HomeActivity", next(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the second image's time
        // Real time for background work to finish before the clock runs on.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Nothing more is started, so the ad ended only once.
        assertNull(next(splash));
    }

    @Test
    public void listWithNoAdsLeavesTheShownAdToEnd() throws Exception {
        cacheImageAd(IMAGE_AD);
        // The second splash's list fetch comes back empty, yet the ad already shown must still
        // count down and go on.
        AdServer.ads.clear();
        SplashAdActicity splash = Robolectric.setupActivity(SplashAdActicity.class);
        waitFor(() -> splash.findViewById(R.id.previewImage).getVisibility() == View.GONE);
        Thread.sleep(500); // the list reply is in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(GAME, next(splash));
    }

    /** The click of an ad, as the splash passes it on: its params name the activity to open and its extras. */
    @Test
    public void clickOpensTheActivityOfTheNamedPackage() {
        ActivityInfo web = new ActivityInfo();
        web.packageName = "com.other.tv";
        web.name = "com.other.tv.Web";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(web);
        // Params are comma-separated key:value pairs; packageName and class together give the
        // component, which the package manager can resolve because the activity was registered
        // just above.
        AdSdk.launchIntent(app, "packageName:com.other.tv,class:com.other.tv.Web");
        assertEquals(new ComponentName("com.other.tv", "com.other.tv.Web"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void clickPassesTheWholeH5Link() {
        // The h5Url value itself holds colons; the whole link must reach the extra named by
        // h5Name.
        AdSdk.launchIntent(app, "class:" + GAME + ",h5Name:url,h5Url:https://example.com/a");
        assertEquals("https://example.com/a", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    private static void press(SplashAdActicity splash, int keyCode) {
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Draining the looper runs what the key posted before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
