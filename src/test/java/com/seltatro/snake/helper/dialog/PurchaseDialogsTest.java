/*
 * Buys energy, packs and skins through the purchase dialogs reached from Home's buttons, with
 * s.pay accepting or refusing each payment. The results are checked on screen, in the session and
 * in the game server's records. Two shared helpers are also used by other tests: text reads a
 * TextView by id, and call runs one request of the app's server client and blocks until its
 * callback fires. spendEnergy uses call to empty a player's energy so that the no-energy dialog
 * can be reached.
 */
package com.seltatro.snake.helper.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.R;
import com.seltatro.snake.module.home.HomeScreen;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.rtv.RTVHelper;
import com.seltatro.standin.GameServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The purchase dialogs from their buttons, paid through the pay screen and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogsTest {

    /** A new player each time: no purchases, no pack, full energy (the stored game uuid and session outlive a test). */
    @Before
    public void newPlayer() {
        GameServer.users.clear();
        UserSession.setCurrentUser(new UserInfo());
    }

    static String text(HomeScreen s, int id) {
        return ((TextView) s.view(id)).getText().toString();
    }

    /** Calls the game server as the app does and waits for its answer. */
    static Object call(java.util.function.Consumer<ResultCallback> job) {
        // The holders are atomic because the callback may run on a different thread from the
        // waiting test.
        final AtomicReference<Object> answer = new AtomicReference<>();
        // A separate done flag lets a null result end the wait too.
        final AtomicBoolean done = new AtomicBoolean();
        job.accept(new ResultCallback() {
            @Override
            public <T> void complete(T result, Exception e) {
                answer.set(result);
                done.set(true);
            }
        });
        HomeScreen.waitFor(done::get);
        return answer.get();
    }

    /** Plays until the game server answers "no energy". */
    static void spendEnergy() {
        while (!"\"no energy\"".equals(call(cb -> RTVHelper.getInstance().startPlay(RTVHelper.LIMITED, cb)))) ;
    }

    @Test
    public void energyShopSellsTheConfigProductOnlyOncePaid() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_energy_bt);
        assertEquals("体力x5", text(s, R.id.dialog_energy_name_tx));
        // The name and price come from the energy product in the loaded config.
        assertEquals("6元", text(s, R.id.dialog_energy_price_tx));

        s.click(R.id.dialog_energy_cell_lay);
        // A refused payment shows a toast and leaves the sold count at 0.
        s.pay(false);
        HomeScreen.waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(s, R.id.dialog_energy_sold_tx));

        s.click(R.id.dialog_energy_cell_lay);
        s.pay(true);
        // the shop opens again, the daily product now sold once and closed for today
        HomeScreen.waitFor(() -> "1".equals(text(s, R.id.dialog_energy_sold_tx)));
        assertTrue(!s.view(R.id.dialog_energy_cell_lay).isFocusable());
        s.press(KeyEvent.KEYCODE_BACK);   // closing the shop stops its countdown
        assertNull(HomeScreen.dialog());
    }

    @Test
    public void noEnergyDialogBuysTheProductWithABuyText() {
        HomeScreen s = HomeScreen.open();
        // The limited-mode button opens the no-energy dialog only once the energy is spent.
        spendEnergy();
        s.click(R.id.home_limit_bt);
        HomeScreen.waitFor(() -> HomeScreen.dialog() != null);
        assertEquals("购买体力", text(s, R.id.dialog_no_energy_1st_tx));

        s.click(R.id.dialog_no_energy_1st_lay);
        s.pay(true);
        HomeScreen.waitFor(() -> HomeScreen.dialog() == null);
        // Buying the energy product refills the energy to the full 5 of 5.
        assertEquals("5/5", text(s, R.id.home_energy_tx));
    }

    @Test
    public void questionnaireFromNoEnergyReportsTheAnswersAndThanks() {
        HomeScreen s = HomeScreen.open();
        GameServer.User user = GameServer.users.get(UserSession.getCurrentUser().uid);
        // A pending questionnaire on the server user, followed by a session reload, makes the
        // no-energy dialog offer the questionnaire.
        user.ques.add("q1");
        UserSession.updateFromJson((JSONObject) call(cb -> RTVHelper.getInstance().fetchUser(cb)));
        spendEnergy();
        s.click(R.id.home_limit_bt);
        HomeScreen.waitFor(() -> HomeScreen.dialog() != null);
        assertEquals("回答问卷领体力", text(s, R.id.dialog_no_energy_content));

        s.click(R.id.dialog_no_energy_1st_lay);
        assertEquals("喜欢", text(s, R.id.dialog_ques_content));
        // Clicking the first cell answers the current question with its first choice and moves on
        // to the next question.
        s.click(R.id.dialog_ques_cell_lay);
        assertEquals("每天都玩", text(s, R.id.dialog_ques_content));
        s.click(R.id.dialog_ques_cell_lay);
        HomeScreen.waitFor(() -> HomeScreen.dialog() != null && s.view(R.id.dialog_common_title) != null);
        assertEquals("谢谢", text(s, R.id.dialog_common_title));
        assertEquals("感谢参与", text(s, R.id.dialog_common_content));
        // The server stores each answer text with its choice index, which is 0 for both first
        // cells.
        assertEquals("{\"anws\":[\"喜欢\", \"每天都玩\"],\"indexs\":[0, 0]}", user.answers.get("q1"));
        // Finishing the questionnaire refills the energy.
        assertEquals("5/5", s.home.homeView.energyText.getText().toString());
    }

    @Test
    public void packDialogSellsThePackOnceAndHidesItsButton() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_pack_bt);
        assertEquals("超值礼包", text(s, R.id.dialog_pack1_name_tx));
        assertEquals("豪华礼包", text(s, R.id.dialog_pack2_name_tx));

        s.click(R.id.dialog_pack1_lay);
        s.pay(true);
        HomeScreen.waitFor(() -> HomeScreen.dialog() == null);
        // Once the pack is bought, its button hides and focus moves to the energy button.
        assertEquals(View.GONE, s.home.homeView.packButton.getVisibility());
        assertTrue(s.home.homeView.energyButton.isFocused());
    }

    @Test
    public void askPackFromAPackSkinBuysThePackWithTheSkin() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_change_bt);
        RecyclerView skins = s.view(R.id.skin_recycler_view);
        // The skin list fills asynchronously, so the test waits for all three entries.
        HomeScreen.waitFor(() -> skins.getChildCount() == 3);
        assertTrue(skins.getChildAt(2).requestFocus());   // 红蛇, in the pack
        s.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("买礼包更划算", text(s, R.id.dialog_ask_pack_content));

        s.click(R.id.dialog_ask_pack_1st_lay);
        s.click(R.id.dialog_pack1_lay);
        s.pay(true);
        // Skin id 3 arrives with the pack, and the session then holds cached pricing.
        HomeScreen.waitFor(() -> UserSession.getCurrentUser().skins.contains(3));
        assertTrue(UserSession.getCurrentUser().pricingCached);
    }
}
