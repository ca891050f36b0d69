/*
 * Opens the mail page from Home and checks claiming, failed claims and read state against the mail
 * and notice lists held in PagesServer. Rows are found by title through item(), which scans only
 * the RecyclerView's laid-out children. claim() drives one mail's dialog through a claim and its
 * failure message. The server lists are static, so a test that adds to them takes its addition out
 * again.
 */
package com.seltatro.snake.module.home.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.helper.cache.MailCache;
import com.seltatro.snake.module.home.HomeScreen;
import com.seltatro.snake.module.manager.SkinManager;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.standin.PagesServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MailViewTest {

    @Test
    public void claimAllGivesCoinsAndSkinThenBackReturnsHome() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_mail_bt);
        RecyclerView list = s.view(R.id.mail_recycler);
        // The list loads from a request, so the item count is waited for rather than read at once.
        HomeScreen.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Coins are read before the claim so the gain of 100 holds whatever the starting balance.
        int coins = UserSession.getCoin();

        s.click(R.id.mail_receive_all);
        HomeScreen.waitFor(() -> s.view(R.id.mail_dialog_title) != null);   // past the loading dialog
        assertEquals("领取成功", ((TextView) s.view(R.id.mail_dialog_title)).getText().toString());
        assertEquals(coins + 100, UserSession.getCoin());
        assertTrue(SkinManager.getInstance().getOwnedSkins().stream().anyMatch(skin -> skin.skinId == 2));
        s.click(R.id.mail_dialog_action_bt);
        // After the result dialog closes, one item is gone and two remain.
        HomeScreen.waitFor(() -> list.getAdapter().getItemCount() == 2);

        s.press(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, s.home.homeView.getVisibility());
        assertTrue(s.home.homeView.changeButton.isFocused());
    }

    @Test
    public void aFailedClaimKeepsTheMailAndAMailTheServerNoLongerHasLeaves() throws Exception {
        HomeScreen s = HomeScreen.open();
        // Waits until the server holds a mail list for this session before adding to it.
        HomeScreen.waitFor(() -> PagesServer.mails.containsKey(UserSession.getSid()));
        List<JSONObject> own = PagesServer.mails.get(UserSession.getSid());
        // Appends mail 900, with a 10-coin attachment, to the end of the session's list.
        own.add(PagesServer.mail(900, 2, "补偿", "维护补偿", new JSONObject().put("type", 1).put("coin", 10).put("name", "金币")));
        s.click(R.id.home_mail_bt);
        RecyclerView list = s.view(R.id.mail_recycler);
        HomeScreen.waitFor(() -> item(list, "补偿") != null);
        HomeScreen.whileFailing("/account/mail/claim", () -> claim(s, list));
        assertNotNull(item(list, "补偿"));

        own.remove(own.size() - 1);   // claimed meanwhile on another device
        // This claim also ends on the failure title, yet both the row and the cached mail 900 go,
        // because the server no longer lists it.
        claim(s, list);
        assertNull(item(list, "补偿"));
        assertFalse(MailCache.getMails().stream().anyMatch(m -> m.id == 900));
    }

    private static void claim(HomeScreen s, RecyclerView list) {
        // The row must be on screen and focusable. OK opens its dialog, the action button claims,
        // and the helper waits for the failure title before closing the dialog with the same
        // button.
        assertTrue(item(list, "补偿").requestFocus());
        s.press(KeyEvent.KEYCODE_DPAD_CENTER);
        s.click(R.id.mail_dialog_action_bt);
        HomeScreen.waitFor(() -> s.view(R.id.mail_dialog_title) != null
                && "领取失败".contentEquals(((TextView) s.view(R.id.mail_dialog_title)).getText()));
        s.click(R.id.mail_dialog_action_bt);
    }

    @Test
    public void aReadNoticeStaysReadWhenTheServerListsANewerOne() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_mail_bt);
        RecyclerView list = s.view(R.id.mail_recycler);
        // Reading the older notice first sets up the read state that must survive the refresh.
        HomeScreen.waitFor(() -> item(list, "欢迎来到贪吃蛇大作战") != null);
        assertTrue(item(list, "欢迎来到贪吃蛇大作战").requestFocus());
        s.press(KeyEvent.KEYCODE_DPAD_CENTER);
        s.click(R.id.mail_dialog_action_bt);
        s.press(KeyEvent.KEYCODE_BACK);

        JSONObject notice = PagesServer.mail(2, 1, "周末双倍积分", "周末排行积分翻倍");
        // The static notice list is shared across tests, so the finally block takes this notice
        // out again.
        PagesServer.notices.add(notice);
        try {
            s.click(R.id.home_mail_bt);
            RecyclerView again = s.view(R.id.mail_recycler);
            HomeScreen.waitFor(() -> item(again, "周末双倍积分") != null);
            // Unread rows show the left indicator: the new notice shows it, while the read one
            // stays hidden.
            assertEquals(View.VISIBLE, unread(item(again, "周末双倍积分")));
            assertEquals(View.GONE, unread(item(again, "欢迎来到贪吃蛇大作战")));
        } finally {
            PagesServer.notices.remove(notice);
        }
    }

    /**
     * Only children currently laid out are searched, so a row scrolled off screen returns null
     * just like a missing one.
     */
    private static View item(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView text = item.findViewById(R.id.item_mail_recycler_title);
            if (text != null && title.contentEquals(text.getText())) return item;
        }
        return null;
    }

    private static int unread(View item) {
        return item.findViewById(R.id.item_mail_recycler_title_left_indicator).getVisibility();
    }
}
