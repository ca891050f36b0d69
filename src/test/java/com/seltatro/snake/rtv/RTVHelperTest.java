/*
 * Calls each RTVHelper operation the way the app does and checks what it returns against
 * GameServer and PayServer state. login in @Before starts both servers, clears the users so that a
 * fresh user is made, and signs in from a BaseActivity. Tests run jobs through call, which hands a
 * Got recorder to the job and waits until the callback arrives. The pay and ad tests also drive
 * the activity that was started and feed its result back to the host. The QR tests build an
 * RTVModuleImpl directly so they can watch its polling dialog.
 */
package com.seltatro.snake.rtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.rtvsdk.dalsaria.SpotActivity;
import com.seltatro.rtvsdk.rtvgame.GameApiClient;
import com.seltatro.rtvsdk.rtvgame.RTVModuleImpl;
import com.seltatro.snake.activity.BaseActivity;
import com.seltatro.snake.module.home.HomeScreen;
import com.seltatro.standin.GameServer;
import com.seltatro.standin.PayServer;
import com.seltatro.standin.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Each RTVHelper job as the app calls it, from a logged-in BaseActivity, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RTVHelperTest {
    private BaseActivity activity;
    private RTVHelper rtv;
    /**
     * The user JSON from the login callback. Tests compare later answers with its user id and
     * nickname.
     */
    private JSONObject user;

    /** Records one callback. */
    static class Got implements ResultCallback {
        Object result;
        Exception error;
        /**
         * volatile because a callback may arrive on a thread other than the one polling in
         * waitFor. calls counts every completion, so a second callback after the latch has opened
         * is still seen.
         */
        volatile int calls;
        /**
         * The latch opens on the first completion only. Later completions overwrite result and
         * error but leave the latch alone.
         */
        final CountDownLatch done = new CountDownLatch(1);

        @Override
        public <T> void complete(T r, Exception e) {
            calls++;
            result = r;
            error = e;
            done.countDown();
        }

        /**
         * Returns the latest result, which is null when the job failed. Callers read error for
         * that case.
         */
        Object get() {
            waitFor(() -> done.getCount() == 0);
            return result;
        }
    }

    /** Runs the main looper (advancing its clock) until the condition holds, for up to 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round advances the looper clock 100 ms and sleeps 50 ms of real time for background
        // threads. The 400 rounds therefore cover 40 s of looper time and at least 20 s of real
        // time.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition met during the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private JSONObject call(java.util.function.Consumer<ResultCallback> job) {
        Got got = new Got();
        job.accept(got);
        // The cast suits only jobs whose success result is a JSONObject. Jobs that answer a string
        // or a boolean use Got directly.
        return (JSONObject) got.get();
    }

    @Before
    public void login() {
        GameServer.start();
        PayServer.start();
        GameServer.users.clear(); // the stored uuid is then unknown and login makes a new user
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        rtv = RTVHelper.getInstance();
        user = call(cb -> rtv.login(activity, cb));
    }

    @Test
    public void loginMakesAUserWithFullEnergy() {
        assertTrue(GameServer.users.containsKey(user.optString("user")));
        assertEquals(GameServer.MAX_ENERGY, user.optInt("energy"));
    }

    @Test
    public void fetchUserAnswersTheLoggedInUser() {
        assertEquals(user.optString("user"), call(cb -> rtv.fetchUser(cb)).optString("user"));
    }

    @Test
    public void startPlayTakesEnergyUntilNoneIsLeft() {
        // The expected energy starts one cost below MAX_ENERGY and drops by SEC_PER_ENERGY per
        // start while it stays non-negative. The third argument selects the double overload, which
        // allows a difference of 1.
        for (int left = GameServer.MAX_ENERGY - GameServer.SEC_PER_ENERGY; left >= 0; left -= GameServer.SEC_PER_ENERGY)
            assertEquals(left, call(cb -> rtv.startPlay(RTVHelper.LIMITED, cb)).optInt("energy"), 1);
        Got got = new Got();
        // Once energy runs out, even an unlimited start fails. Its result is the quoted JSON
        // string, not an object.
        rtv.startPlay(RTVHelper.UNLIMITED, got);
        assertEquals("\"no energy\"", got.get());
    }

    @Test
    public void reportKeepsTheScoreTheBestListShows() {
        // The score 120 must be kept, and the best entry must name this user.
        JSONObject after = call(cb -> rtv.report("unlimited", 120, 3, cb));
        assertEquals(120, after.optInt("unlimitedscore"));
        assertEquals(user.optString("nickname"), after.optJSONObject("unlimitedbest").optString("nickname"));
    }

    @Test
    public void setNicknameRenamesAndRefusesAnEmptyName() {
        Got got = new Got();
        // Success yields Boolean true rather than a JSONObject, hence a bare Got.
        rtv.setNickname("snake" + user.optString("user"), got);
        assertEquals(true, got.get());
        assertEquals("snake" + user.optString("user"), call(cb -> rtv.fetchUser(cb)).optString("nickname"));
        Got empty = new Got();
        // A blank name is refused with the empty-name message delivered as the result, not as an
        // error.
        rtv.setNickname(" ", empty);
        assertEquals("昵称不能为空", empty.get());
        Got failed = new Got();
        // While the nickname path fails, the callback gets a null result and sets error, which is
        // checked after the block.
        HomeScreen.whileFailing("/games/hptcs/nickname", () -> {
            rtv.setNickname("snake", failed);
            assertNull(failed.get());
        });
        assertNotNull(failed.error);
    }

    @Test
    public void changeSkinSelectsTheSkin() {
        assertEquals(5, call(cb -> rtv.changeSkin(5, cb)).optInt("skin"));
    }

    @Test
    public void checkRuleSaysWhetherTheRuleIsOpen() {
        assertTrue(call(cb -> rtv.checkRule("share", cb)).optBoolean("checked"));
    }

    @Test
    public void applyRuleWorksOnce() {
        // A rule applies only once. The second apply fails, and checkRule then reports the rule as
        // closed.
        assertEquals("done", call(cb -> rtv.applyRule("share", cb)).optString("result"));
        assertEquals("failed", call(cb -> rtv.applyRule("share", cb)).optString("result"));
        assertFalse(call(cb -> rtv.checkRule("share", cb)).optBoolean("checked"));
    }

    @Test
    public void claimFreeAdsRefillsEnergyAndUsesOneFreeAd() {
        // One start uses energy so that the refill can be seen. After one claim, 2 free ads are
        // left.
        call(cb -> rtv.startPlay(RTVHelper.LIMITED, cb));
        JSONObject after = call(cb -> rtv.claimFreeAds("video", cb));
        assertEquals(GameServer.MAX_ENERGY, after.optInt("energy"));
        assertEquals(2, after.optInt("freeads"));
    }

    @Test
    public void reportQuestionRefillsEnergy() {
        call(cb -> rtv.startPlay(RTVHelper.LIMITED, cb));
        assertEquals(GameServer.MAX_ENERGY, call(cb -> rtv.reportQuestion("1", "{\"anws\":[\"a\"],\"indexs\":[0]}", cb)).optInt("energy"));
    }

    @Test
    public void payPaidOrderComesBackDoneAndVerified() {
        Got got = new Got();
        // pay starts the pay activity for a result on the host. The order id travels in its
        // intent.
        rtv.pay(activity, "energy", 1, "energy", got);
        ShadowActivity host = shadowOf(activity);
        waitFor(() -> host.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = host.getNextStartedActivityForResult();
        String order = started.intent.getStringExtra("order");
        DalsaRiaPayActivity pay = Robolectric.buildActivity(DalsaRiaPayActivity.class, started.intent).setup().get();
        // The order is marked paid only once PayServer knows its trade, and the pay activity then
        // finishes with back = 1.
        waitFor(() -> PayServer.trades.containsValue(order));
        PayServer.markPaid(order);
        waitFor(pay::isFinishing);
        assertEquals(1, shadowOf(pay).getResultIntent().getIntExtra("back", 0));

        // Hands the pay activity's result to the host the way onActivityResult would, which lets
        // the callback complete.
        host.receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        JSONObject done = (JSONObject) got.get();
        assertEquals("done", done.optString("state"));
        assertEquals(order, done.optString("order"));
        // The energy order refills the user to MAX_ENERGY.
        assertEquals(GameServer.MAX_ENERGY, done.optJSONObject("userinfo").optInt("energy"));
    }

    @Test
    public void aClientMadeWithAProxyLogsInThroughIt() {
        Got got = new Got();
        // The base URL uses a reserved .example host, so the login can only succeed through the
        // given local proxy host and port.
        new GameApiClient(activity, "http://game.example/", "127.0.0.1", StandIn.PORT).login(activity, "snake", "dalsaria", null, got);
        assertTrue(got.get() instanceof JSONObject);
    }

    /** The game module without a delegate module (no RTVModule meta-data) sells through its QR dialog, which polls the order. */
    private Got payByQrCode() {
        // Without the RTVModule meta-data, RTVModuleImpl works without a delegate module, as the
        // doc comment above states.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove("RTVModule");
        RTVModuleImpl module = new RTVModuleImpl();
        SdkParamStore params = new SdkParamStore(activity);
        // prepare, then login, then the pay params; purchase follows in that order.
        module.prepare(params, ResultCallback.NO_OP_CALLBACK);
        call(cb -> module.login(params, cb));
        params.setPayParams("energy", 1, "energy");
        Got got = new Got();
        module.purchase(params, got);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return got;
    }

    /** Runs the main looper for some 4 s of real time (8 s of its own, past the QR dialog's next check) or until a second callback. */
    private static void waitForASecondCall(Got got) {
        // At least 50 ms of sleep per round fits about 80 rounds into 4 s, each advancing the
        // looper 100 ms, which gives the 8 s named above. The condition also holds on timeout, so
        // this wait never fails by itself.
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> got.calls > 1 || System.currentTimeMillis() > end);
    }

    @Test
    public void qrPayCancelledEndsTheCheckEvenIfPaidLater() {
        Got got = payByQrCode();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String order = ((TextView) dialog.findViewById(com.seltatro.rtvsdk.rtvgame.R.id.pay_order_tx)).getText().toString();
        // BACK on the dialog cancels the purchase, and the first callback carries the cancel
        // error.
        dialog.onBackPressed();
        got.get();
        assertEquals("user canceled", got.error.getMessage());
        // A payment after the cancel must not bring a second callback, because the check ended
        // with the cancel.
        GameServer.paid(order);
        waitForASecondCall(got);
        assertEquals(1, got.calls);
    }

    @Test
    public void qrPayCheckFailingTellsTheErrorOnce() {
        Got got = payByQrCode();
        // With the /game/ context removed, the QR check's request fails. Restarting GameServer
        // afterwards must not start a second callback.
        StandIn.server().removeContext("/game/");
        got.get();
        GameServer.start();
        assertTrue(got.error instanceof java.io.FileNotFoundException);
        waitForASecondCall(got);
        assertEquals(1, got.calls);
    }

    @Test
    public void showAdsWithoutAnAdComesBackFailed() {
        Got got = new Got();
        rtv.showAds(activity, got);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SpotActivity.class.getName(), started.intent.getComponent().getClassName());
        SpotActivity spot = Robolectric.buildActivity(SpotActivity.class, started.intent).setup().get();
        // With no ad to show, SpotActivity finishes by itself. Its result, passed back to the
        // host, ends in the ad-error message.
        waitFor(spot::isFinishing);
        shadowOf(activity).receiveResult(started.intent, shadowOf(spot).getResultCode(), shadowOf(spot).getResultIntent());
        got.get();
        assertEquals("广告播放错误", got.error.getMessage());
    }
}
