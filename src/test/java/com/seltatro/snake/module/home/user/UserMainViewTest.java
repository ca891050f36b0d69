/*
 * Exercises the user page reached from Home, for a guest and for WeChat accounts. Each change is
 * checked against the AccountServer record for the current session id. signInWithWechat sends the
 * broadcast the WeChat plugin would and answers the take-over question with the given button id.
 * signOut returns to the device's guest after each test, so a saved session does not leak into the
 * next one.
 */
package com.seltatro.snake.module.home.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.module.home.HomeScreen;
import com.seltatro.snake.module.home.NicknameModifyView;
import com.seltatro.snake.module.account.LoginListener;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.network.api.AccountApi;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.standin.AccountServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserMainViewTest {

    /** The sign-in outlives a test (the session stays in the preferences): back to this device's guest. */
    @After
    public void signOut() {
        // A guest session is already the starting state, so no login call is needed.
        if (UserSession.isGuestLogin()) return;
        // A login that is given only a listener ends in the guest session, which the wait below
        // checks. The callbacks stay empty because only the resulting session matters.
        AccountApi.login(new LoginListener() {
            @Override
            public void onError(String err) {
            }

            @Override
            public void onSuccess(UserInfo info) {
            }
        });
        HomeScreen.waitFor(UserSession::isGuestLogin);
    }

    private static Map<String, Object> account() {
        // The record is looked up by session id, so it follows whichever account is signed in at
        // the moment of the call.
        return AccountServer.account(UserSession.getSid());
    }

    /** The WeChat app's answer to a sign-in (the share/login plugin would send it), then the question whether to take over the guest's data. */
    private static void signInWithWechat(HomeScreen s, String code, int answer) {
        s.home.sendBroadcast(new Intent("wx_auth_success").putExtra("access_token", code));
        // The question dialog appears asynchronously. The answer is a view id: the sure button
        // takes over the guest's data, and the cancel button makes a new account.
        HomeScreen.waitFor(() -> s.view(answer) != null);
        s.click(answer);
    }

    @Test
    public void guestTakesAnAvatarFromTheSkinHeads() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_user_container);
        s.click(R.id.visitor_head_image);
        RecyclerView heads = s.view(R.id.avatar_system_recycler);
        HomeScreen.waitFor(() -> heads.getChildCount() == 1);   // the free skin's head
        assertTrue(heads.getChildAt(0).requestFocus());
        s.press(KeyEvent.KEYCODE_DPAD_CENTER);

        // The expected avatar is the head image of the first configured skin, the free one that
        // fills the grid's single cell.
        String head = ConfigManager.getInstance().getSkins().get(0).headImgUrl;
        // The server record updates asynchronously, and the session user must carry the same URL
        // afterwards.
        HomeScreen.waitFor(() -> head.equals(account().get("avatar")));
        assertEquals(head, UserSession.getCurrentUser().avatar);
        assertNull(s.page());   // Home, under the avatar dialog
        s.press(KeyEvent.KEYCODE_BACK);
        assertNull(HomeScreen.dialog());
    }

    @Test
    public void newWechatAccountGetsANicknameWithoutBannedWords() {
        HomeScreen s = HomeScreen.open();
        signInWithWechat(s, "user-nick", R.id.dialog_common_sure_bt);   // take over the guest's data
        HomeScreen.waitFor(() -> s.page() instanceof NicknameModifyView);
        EditText name = s.view(R.id.modify_nick_edit_tx);
        TextView error = s.view(R.id.modify_nick_error_description);
        // An empty field and then a name with a banned word are each refused with their own error
        // text.
        s.click(R.id.modify_nick_confirm_bt);
        assertEquals("昵称不能为空", error.getText().toString());
        name.setText("客服小蛇");
        s.click(R.id.modify_nick_confirm_bt);
        assertEquals("昵称中有敏感词，请重新设置", error.getText().toString());

        // Surrounding spaces are trimmed, so " 小蛇 " is saved as "小蛇" and the page moves on to the
        // user page.
        name.setText(" 小蛇 ");
        s.click(R.id.modify_nick_confirm_bt);
        HomeScreen.waitFor(() -> s.page() instanceof UserMainView);
        assertEquals("小蛇", account().get("nickname"));
        assertEquals(View.VISIBLE, s.view(R.id.user_main_login_info_view).getVisibility());
    }

    @Test
    public void wechatAccountKeepsGenderAndAgeForTheNextVisit() {
        HomeScreen s = HomeScreen.open();
        signInWithWechat(s, "user-profile", R.id.dialog_common_cancel_bt);   // a new account
        HomeScreen.waitFor(() -> !UserSession.isGuestLogin());
        s.click(R.id.home_user_container);
        s.click(R.id.login_user_female_bt_image);
        EditText age = s.view(R.id.login_user_age_edit_tx);
        age.setText("18");
        // The editor action submits the age, as a keyboard's Done key would.
        age.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Both values are saved asynchronously. Integer.valueOf(..).equals also copes with a
        // record that has no value yet, without unboxing a null.
        HomeScreen.waitFor(() -> Integer.valueOf(2).equals(account().get("gender")) && Integer.valueOf(18).equals(account().get("age")));

        s.press(KeyEvent.KEYCODE_BACK);
        // Reopening the page after BACK shows what was saved: the age text, the chosen mark on the
        // female button, and the WeChat login type.
        s.click(R.id.home_user_container);
        assertEquals("18", ((EditText) s.view(R.id.login_user_age_edit_tx)).getText().toString());
        ImageView female = s.view(R.id.login_user_female_bt_image);
        assertEquals(R.drawable.choose_icon, shadowOf(female.getDrawable()).getCreatedFromResId());
        assertEquals("您现在是微信帐号登录", ((TextView) s.view(R.id.login_type_tx)).getText().toString());
    }
}
