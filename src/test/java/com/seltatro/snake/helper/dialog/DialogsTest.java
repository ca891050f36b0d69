/*
 * Opens the remaining DialogUtil and DialogHelper dialogs, either from the Home actions that use
 * them or directly where no action does. Each test then checks what the dialog shows or sets off.
 * Every test starts with no server users and an empty current user. The static server data for
 * activity pages and the help link is reset afterwards. Server answers arrive asynchronously, so
 * the tests wait on a dialog or a value rather than assume when an answer lands.
 */
package com.seltatro.snake.helper.dialog;

import static com.seltatro.snake.helper.dialog.PurchaseDialogsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.seltatro.snake.R;
import com.seltatro.snake.activity.LoadingActivity;
import com.seltatro.snake.module.home.HomeScreen;
import com.seltatro.snake.module.home.HomeView;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.standin.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The other DialogUtil and DialogHelper dialogs, from the jobs that open them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Before
    public void newPlayer() {
        GameServer.users.clear();
        // Clearing the server's users and the session's user makes the next login create a new
        // player.
        UserSession.setCurrentUser(new UserInfo());
    }

    @After
    public void noActivities() {
        // These are static server fields, so pages set by one test would otherwise appear in later
        // ones.
        GameServer.activities = new JSONArray();
        GameServer.contact = "";
    }

    @Test
    public void nicknameDialogRenamesThePlayer() {
        HomeScreen s = HomeScreen.open();
        s.click(R.id.home_nickname_bt);
        EditText edit = s.view(R.id.dialog_common_edit);
        // The edit box starts with the nickname Home currently shows.
        assertEquals(s.home.homeView.nicknameText.getText().toString(), edit.getText().toString());
        edit.setText("蛇王");
        s.click(R.id.dialog_common_sure_bt);
        // The rename goes through the server, so the test waits until Home shows the new name. By
        // then the dialog has closed.
        HomeScreen.waitFor(() -> "蛇王".equals(s.home.homeView.nicknameText.getText().toString()));
        assertNull(HomeScreen.dialog());
    }

    @Test
    public void activityHelpAndGuidePagesOpenFromHome() throws Exception {
        GameServer.activities.put(new JSONObject().put("url", "http://127.0.0.1:18080/activity1").put("skins", new JSONArray()));
        GameServer.contact = "http://127.0.0.1:18080/help";
        // Clears the record that the activity tip was already shown, so Home opens the activity
        // pages again.
        HomeView.resetActivityTip();
        // the device has the app on top while Home starts
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), LoadingActivity.class);
        // With LoadingActivity reported as the top task, Home sees the app in the foreground while
        // it starts.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        HomeScreen s = HomeScreen.open();

        // the activity pages show once on their own
        assertEquals("http://127.0.0.1:18080/activity1", loadedPage(s));
        // Confirming the activity page closes it without opening another dialog.
        s.click(R.id.dialog_pager_sure_bt);
        assertNull(HomeScreen.dialog());

        s.click(R.id.home_help_bt);
        assertEquals("http://127.0.0.1:18080/help", loadedPage(s));
        s.press(KeyEvent.KEYCODE_BACK);

        s.click(R.id.home_guide_bt);
        RecyclerView pager = s.view(R.id.dialog_pager_pager);
        // The guide has five pages and so uses the two-button layout.
        assertEquals(5, pager.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, s.view(R.id.dialog_pager_double_lay).getVisibility());
    }

    /**
     * A one-page pager must use the single-button layout. The URL is read from the WebView in the
     * pager's only cell.
     */
    private static String loadedPage(HomeScreen s) {
        RecyclerView pager = s.view(R.id.dialog_pager_pager);
        assertEquals(1, pager.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, s.view(R.id.dialog_pager_single_lay).getVisibility());
        return shadowOf((WebView) pager.getChildAt(0).findViewById(R.id.dialog_web_cell_web)).getLastLoadedUrl();
    }

    @Test
    public void wechatSignInOffersTheGuestDataAndStartsANewAccountWhenRefused() {
        HomeScreen s = HomeScreen.open();
        String guest = UserSession.getSid();
        // what the share/login plugin sends once WeChat has signed the user in
        s.home.sendBroadcast(new Intent("wx_auth_success").putExtra("access_token", "code" + System.nanoTime()));
        HomeScreen.waitFor(() -> HomeScreen.dialog() != null && s.view(R.id.dialog_common_content) != null);
        assertEquals("是否继承游客数据?", text(s, R.id.dialog_common_content));

        // Refusing to carry over the guest data signs in as a new account. The session id then
        // changes away from the guest's, and the login type becomes 3.
        s.click(R.id.dialog_common_cancel_bt);
        HomeScreen.waitFor(() -> !guest.equals(UserSession.getSid()));
        assertEquals(3, UserSession.getLoginType());
        assertNull(HomeScreen.dialog());
        UserSession.saveUser(new UserInfo());   // signed out again: the stored session outlives the test
    }

    @Test
    public void theOkOfTheSingleButtonTipsConfirmsOnly() {
        HomeScreen s = HomeScreen.open();
        StringBuilder calls = new StringBuilder();
        DialogHelper.DialogCallback record = new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                calls.append("confirm ");
            }

            @Override
            public void onCancel() {
                calls.append("cancel ");
            }
        };
        // The first dialog is non-cancelable and the second a tip, and both are closed with their
        // OK button. The third tip is closed with Back, which counts as cancel, hence the expected
        // order.
        DialogHelper.showNonCancelableDialog(s.home, "内容", record);
        s.view(R.id.id_single_bt_sure_bt).performClick();
        DialogHelper.showSingleButtonTip(s.home, "内容", record);
        s.view(R.id.id_single_bt_sure_bt).performClick();
        DialogHelper.showSingleButtonTip(s.home, "内容", record);
        // Idles so that the third tip is showing before Back is pressed.
        HomeScreen.idle();
        s.press(KeyEvent.KEYCODE_BACK);
        assertEquals("confirm confirm cancel ", calls.toString());
    }

    @Test
    public void theDialogsNoJobOpensYetOpen() {
        HomeScreen s = HomeScreen.open();
        DialogHelper.DialogCallback none = new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        };
        Runnable[] opens = {
                () -> DialogUtil.showShareDialog(s.home, "分享", "分享给好友", "去分享", null, "取消", null),
                () -> DialogUtil.showChoiceDialog(s.home, "提示", "继续吗", "是", "否", null),
                () -> DialogHelper.showDoubleButtonDialog(s.home, "", "内容", "", none),
                () -> DialogHelper.showSingleButtonDialog(s.home, "标题", "内容", true, none),
                () -> DialogHelper.showTopBottomSingleButtonDialog(s.home, "上", "", none),
                () -> DialogHelper.showDoubleButtonDialogNoTitle(s.home, "上", "下", none),
                () -> DialogHelper.showDoubleButtonDialogWithLabels(s.home, "", "内容", "", "", none),
                () -> DialogHelper.showNonCancelableDialog(s.home, "内容", none),
                () -> DialogHelper.showSingleButtonTip(s.home, "内容", none),
                () -> DialogHelper.showTopBottomDoubleButtonDialog(s.home, "上", "下", "取消", none)};
        // Each dialog is dismissed after its check, so the next dialog found is the one just
        // opened.
        for (Runnable open : opens) {
            open.run();
            HomeScreen.idle();
            Dialog dialog = HomeScreen.dialog();
            assertNotNull(dialog);
            dialog.dismiss();
        }
        View overlay = new View(s.home);
        // The overlay is not a dialog, so it is checked by whether its view is attached to a
        // window.
        DialogUtil.showOverlay(s.home, overlay);
        HomeScreen.idle();
        assertTrue(overlay.isAttachedToWindow());
        DialogUtil.hideOverlay();
        HomeScreen.idle();
        assertTrue(!overlay.isAttachedToWindow());
    }
}
