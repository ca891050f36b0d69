/*
 * Runs Home end to end after HomeScreen.open has started the local servers and finished the login
 * chain. Each test pushes buttons and keys through HomeScreen, then waits on the main looper until
 * each asynchronous answer shows up in a dialog, toast, view or UserSession. Every test opens its
 * own Home.
 */
package com.seltatro.snake.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.helper.util.ClipboardUtil;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.standin.AccountServer;
import com.seltatro.standin.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home's own jobs: the dialogs of its top buttons, the mail badge and leaving. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewTest {

    /**
     * Reads the text of a TextView in the dialog on top, or in Home when no dialog shows; a view
     * of another type makes the cast throw.
     */
    private static String text(HomeScreen s, int id) {
        return ((TextView) s.view(id)).getText().toString();
    }

    @Test
    public void shareShowsTheLinkAndCopiesIt() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_share_bt);
        // The link arrives from a background request, so the test waits for non-empty text before
        // comparing it with the server base plus the session id.
        HomeScreen.waitFor(() -> text(s, R.id.share_my_url_tx).length() > 0);
        assertEquals(StandIn.BASE + "share/" + UserSession.getSid(), text(s, R.id.share_my_url_tx));
        s.click(R.id.share_gain_copy_bt);
        assertEquals("已复制到黏贴板", ShadowToast.getTextOfLatestToast());
        // The clipboard is checked against ConfigManager's share URL.
        assertEquals(ConfigManager.getInstance().getShareUrl(), ClipboardUtil.getClipboardText(s.home).toString());
        s.press(KeyEvent.KEYCODE_BACK);
        assertNull(HomeScreen.dialog());
        // Closing the dialog with back must return focus to the button that opened it.
        assertTrue(s.home.findViewById(R.id.home_share_bt).isFocused());
    }

    @Test
    public void planningClaimsTheActivityOnce() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_activity_planning_bt);
        HomeScreen.waitFor(() -> text(s, R.id.home_activity_planning_title).equals("每日签到"));
        s.click(R.id.home_activity_planning_action_bt);
        HomeScreen.waitFor(() -> s.view(R.id.dialog_common_content) != null);
        // The first claim shows the common dialog with the server's result text.
        assertEquals("领取成功，获得50金币", text(s, R.id.dialog_common_content));
        s.press(KeyEvent.KEYCODE_BACK);

        // Claimed: the button now only closes.
        s.click(R.id.home_activity_planning_bt);
        HomeScreen.waitFor(() -> text(s, R.id.home_activity_planning_title).equals("每日签到"));
        s.click(R.id.home_activity_planning_action_bt);
        assertNull(HomeScreen.dialog());
    }

    @Test
    public void mailBadgeShowsAndBackTwiceLeaves() {
        HomeScreen s = HomeScreen.open();
        // The badge depends on a background answer, so it is waited for before the back presses.
        HomeScreen.waitFor(() -> s.home.findViewById(R.id.home_mail_indicator).getVisibility() == View.VISIBLE);
        s.press(KeyEvent.KEYCODE_BACK);
        // The first back only shows the exit toast; the second back finishes Home.
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(s.home.isFinishing());
        s.press(KeyEvent.KEYCODE_BACK);
        assertTrue(s.home.isFinishing());
    }

    @Test
    public void aSessionEndedElsewhereSignsInAgainAndBringsHomeBack() {
        HomeScreen s = HomeScreen.open();
        String sid = UserSession.getSid();
        s.click(R.id.home_user_container);
        // Ends the session on the server side, so Home's next account request is refused.
        AccountServer.kick(sid);
        s.click(R.id.visitor_head_image);   // the avatar dialog asks the account server for the owned skins: 401
        // Done when UserSession holds a new session id and no page remains in Home's container.
        HomeScreen.waitFor(() -> !sid.equals(UserSession.getSid()) && s.page() == null);
        assertTrue(ShadowToast.showedToast("您已经被挤下线"));
        assertEquals(View.VISIBLE, s.home.homeView.getVisibility());
    }

    @Test
    public void anotherAppsSignInBroadcastIsIgnored() throws Exception {
        HomeScreen s = HomeScreen.open();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.other";
        shadowOf(s.home.getPackageManager()).installPackage(app);
        Context other = s.home.createPackageContext(app.packageName, 0);
        // The nanoTime suffix makes each run's token distinct.
        other.sendBroadcast(new Intent("wx_auth_success").putExtra("access_token", "code" + System.nanoTime()));
        // Ten idles give any reaction time to appear: 500 ms of real time and 6 s of looper time.
        for (int i = 0; i < 10; i++) HomeScreen.idle();
        assertNull(HomeScreen.dialog());   // neither the sign-in's loading nor its question
    }

    @Test
    public void aFailedStartLeavesHomeUsable() {
        HomeScreen s = HomeScreen.open();
        // While the play path answers with a server error, both start buttons are pressed, and
        // each must leave the guide state before the next step.
        HomeScreen.whileFailing("/games/hptcs/play", () -> {
            s.click(R.id.home_limit_bt);
            HomeScreen.waitFor(() -> !s.home.isInGuide());
            s.click(R.id.home_endless_bt);
            HomeScreen.waitFor(() -> !s.home.isInGuide());
        });
        s.click(R.id.home_setting_bt);
        // After the failure window, the settings button still opens a dialog, so Home still takes
        // input.
        assertNotNull(HomeScreen.dialog());
    }

    @Test
    public void aSideButtonShowsItsCaptionEachTimeItHasFocus() {
        HomeScreen s = HomeScreen.open();
        View caption = s.home.findViewById(R.id.home_guide_tx);
        // Focusing the guide button and then moving away makes the later focus a real change,
        // which is when the caption appears; while focus is elsewhere the caption is gone.
        s.home.findViewById(R.id.home_guide_bt).requestFocus();
        s.home.homeView.nicknameButton.requestFocus();
        assertEquals(View.GONE, caption.getVisibility());
        s.home.findViewById(R.id.home_guide_bt).requestFocus();
        assertEquals(View.VISIBLE, caption.getVisibility());
    }
}
