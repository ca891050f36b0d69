/*
 * Checks Home's skin grid against the GameServer records. Picking an owned skin must select it
 * both on the server and in the UserSession. Paying for a skin without success must leave it
 * unowned, and a skin offered by an activity must be claimable through its rule dialog. openSkins
 * opens the grid and waits for its three cells, and player() reads the current user's record from
 * GameServer.users.
 */
package com.seltatro.snake.module.home.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.seltatro.snake.R;
import com.seltatro.snake.module.home.HomeScreen;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.standin.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinViewTest {

    /** The cells of the grid: 青蛇 (free), 蓝蛇, 红蛇 (in the pack). */
    private static RecyclerView openSkins(HomeScreen s) {
        s.click(R.id.home_skin_bt);
        RecyclerView skins = s.view(R.id.skin_recycler_view);
        // The cells are bound asynchronously, so the count is polled. The tests rely on the cell
        // order: cell 0 is skin id 1 and cell 2 is skin id 3.
        HomeScreen.waitFor(() -> skins.getChildCount() == 3);
        return skins;
    }

    /** The player as the game server stand-in keeps it. */
    private static JSONObject player() {
        try {
            return GameServer.users.get(UserSession.getCurrentUser().uid).json();
        } catch (Exception e) {
            // The lambdas passed to waitFor cannot throw checked exceptions, so any failure is
            // rethrown as an AssertionError.
            throw new AssertionError(e);
        }
    }

    @Test
    public void ownedSkinIsSelectedOnTheServerAndAnUnpaidOneStaysUnowned() throws Exception {
        HomeScreen s = HomeScreen.open();
        RecyclerView skins = openSkins(s);
        assertTrue(skins.getChildAt(0).requestFocus());
        s.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Cell 0 holds skin 1, so the server record must switch to 1 before the session value is
        // compared.
        HomeScreen.waitFor(() -> player().optInt("skin") == 1);
        assertEquals(1, UserSession.getCurrentUser().selectedSkin);

        assertTrue(skins.getChildAt(2).requestFocus());
        s.press(KeyEvent.KEYCODE_DPAD_CENTER);
        s.click(R.id.dialog_ask_pack_2nd_lay);   // the skin alone
        // The returned value keys GameServer.orders. The order's extra carries the skin id, "3"
        // for the third cell, and with no payment the skin stays out of the user's skins.
        String order = s.pay(false);
        assertEquals("3", GameServer.orders.get(order).getString("extra"));
        assertFalse(UserSession.getCurrentUser().skins.contains(3));
        // The price row still showing means the grid also treats the skin as unowned.
        assertEquals(View.VISIBLE, skins.getChildAt(2).findViewById(R.id.skin_price_lay).getVisibility());
    }

    @Test
    public void activitySkinIsClaimedThroughItsRule() throws Exception {
        // GameServer.activities is static, so the finally block restores an empty array for the
        // tests that follow.
        GameServer.activities = new JSONArray("[{\"url\":\"about:blank\",\"poster\":\"\",\"skins\":[{\"\":3,\"rule\":\"连续登录3天送红蛇\"}]}]");
        try {
            HomeScreen s = HomeScreen.open();
            if (HomeScreen.dialog() != null) s.press(KeyEvent.KEYCODE_BACK);   // the activity tip, once a process
            RecyclerView skins = openSkins(s);
            // An activity skin that is not yet owned shows the claim label instead of a price.
            assertEquals(View.VISIBLE, skins.getChildAt(2).findViewById(R.id.skin_achieve_tx).getVisibility());
            assertTrue(skins.getChildAt(2).requestFocus());
            s.press(KeyEvent.KEYCODE_DPAD_CENTER);
            HomeScreen.waitFor(() -> HomeScreen.dialog() != null);
            s.press(KeyEvent.KEYCODE_DPAD_CENTER);   // "已有资格，马上领取！"
            // Claiming both selects skin 3 and adds it to the user's skins. Its cell then shows
            // the owned label.
            HomeScreen.waitFor(() -> player().optInt("skin") == 3);
            assertTrue(player().getJSONArray("userskins").toString().contains("3"));
            assertEquals(View.VISIBLE, skins.getChildAt(2).findViewById(R.id.skin_own_tx).getVisibility());
        } finally {
            GameServer.activities = new JSONArray();
        }
    }
}
