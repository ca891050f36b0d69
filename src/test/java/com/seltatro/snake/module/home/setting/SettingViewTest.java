/*
 * Drives Home's settings dialog through HomeScreen clicks and key presses, then checks the effects
 * elsewhere. The music and control-side choices must reach a GameActivity launched from Home. The
 * login button must send a guest to the user page and sign a WeChat account back out to the guest.
 * The first test writes two preferences that outlive it, so restoreSettings puts both back after
 * every test.
 */
package com.seltatro.snake.module.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.activity.GameActivity;
import com.seltatro.snake.helper.prefs.PreferenceManager;
import com.seltatro.snake.helper.update.UpdateDialogActivity;
import com.seltatro.snake.module.home.HomeScreen;
import com.seltatro.snake.module.home.user.UserMainView;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.ui.GuideView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {

    /**
     * JUnit runs this even when a test fails. The first test turns music off and moves control to
     * the right, and without this reset every later test would start with those values.
     */
    @After
    public void restoreSettings() {
        PreferenceManager.getInstance().put("game_bg_voc", true);
        PreferenceManager.getInstance().put("is_operate_left", true);
    }

    @Test
    public void musicOffAndRightControlReachTheGameStartedFromHome() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_setting_bt);
        assertEquals(R.id.setting_close_bt, HomeScreen.dialog().getCurrentFocus().getId());   // the D-pad reaches the controls
        s.click(R.id.setting_bg_voice_bt);
        s.click(R.id.operate_pref_right_image);
        // BACK must close the dialog and hand focus back to the settings button, so focus is not
        // lost on Home.
        s.press(KeyEvent.KEYCODE_BACK);
        assertNull(HomeScreen.dialog());
        assertTrue(s.home.findViewById(R.id.home_setting_bt).isFocused());

        // Play: the guide page shows (BACK does nothing there), then the game starts.
        s.click(R.id.home_endless_bt);
        HomeScreen.waitFor(() -> s.page() instanceof GuideView);
        s.press(KeyEvent.KEYCODE_BACK);
        assertTrue(s.page() instanceof GuideView);
        Intent game;
        // Started intents are taken one at a time and update-prompt ones are dropped, so the first
        // other intent is the one that must be the game. Each take waits first, because an intent
        // appears only after the guide page moves on.
        do {
            HomeScreen.waitFor(() -> shadowOf(s.home).peekNextStartedActivity() != null);
            game = shadowOf(s.home).getNextStartedActivity();
        } while (UpdateDialogActivity.class.getName().equals(game.getComponent().getClassName()));   // when an update is offered
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());

        AtomicInteger players = new AtomicInteger();
        // Counts every MediaPlayer created while the game activity is set up. Zero proves that the
        // background music stayed off after the setting.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.incrementAndGet());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class, game).setup().get();
        RelativeLayout.LayoutParams roulette = (RelativeLayout.LayoutParams) activity.findViewById(R.id.main_roulette_view).getLayoutParams();
        // RelativeLayout keeps 0 for a rule that is not set, so a nonzero ALIGN_PARENT_RIGHT means
        // the right-hand control choice was applied to the roulette.
        assertTrue(roulette.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        assertEquals(0, players.get());
    }

    @Test
    public void loginButtonOpensTheUserPageForGuestsAndSignsOthersOut() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_setting_bt);
        assertEquals("游客状态", ((TextView) s.view(R.id.setting_login_status_tx)).getText().toString());
        // For a guest the logout button leads to the user page instead of signing out.
        s.click(R.id.setting_logout_bt);
        assertNull(HomeScreen.dialog());
        assertTrue(s.page() instanceof UserMainView);
        s.press(KeyEvent.KEYCODE_BACK);

        // Signed in with WeChat (a new account, the guest's data not taken over), then signed out.
        s.home.sendBroadcast(new Intent("wx_auth_success").putExtra("access_token", "code1"));
        // Cancel answers the take-over question, so a new account is made, as the comment above
        // says.
        HomeScreen.waitFor(() -> s.view(R.id.dialog_common_cancel_bt) != null);
        s.click(R.id.dialog_common_cancel_bt);
        HomeScreen.waitFor(() -> !UserSession.isGuestLogin());
        s.click(R.id.home_setting_bt);
        assertEquals("退出登录", ((TextView) s.view(R.id.setting_logout_bt)).getText().toString());
        // Signed in, the same button now signs out. The session returns to the guest, the dialog
        // closes, and no page is left open over Home.
        s.click(R.id.setting_logout_bt);
        HomeScreen.waitFor(UserSession::isGuestLogin);
        assertNull(HomeScreen.dialog());
        assertNull(s.page());
    }
}
