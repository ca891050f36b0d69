/*
 * Runs the home screen: a HomeView plus a container layout that shows one secondary view at a
 * time, while the avatar editor opens as a dialog. onCreate starts update checking and plugin info
 * fetching, and registers a broadcast receiver. That receiver tracks connectivity, takes a sign-in
 * code to run the login chain, and handles a session error by logging in again. Login results flow
 * into onLoginResult, which either asks about inheriting guest data or refreshes the home view. A
 * static flag lets other code ask for the game to start on the next resume, and onDestroy ends the
 * process.
 */
package com.seltatro.snake.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.seltatro.rtvsdk.RtvSdk;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.R;
import com.seltatro.snake.base.HomeContainerView;
import com.seltatro.snake.helper.dialog.DialogContainer;
import com.seltatro.snake.helper.dialog.DialogUtil;
import com.seltatro.snake.helper.dialog.TwoWayCallback;
import com.seltatro.snake.helper.clip.ClipHelper;
import com.seltatro.snake.helper.update.UpdateManager;
import com.seltatro.snake.helper.util.AppInfo;
import com.seltatro.snake.helper.util.NetworkUtil;
import com.seltatro.snake.helper.widget.LoadingDialog;
import com.seltatro.snake.module.user.UserCallback;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.WechatLoginHandler;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.home.AvatarModifyView;
import com.seltatro.snake.module.home.HomeView;
import com.seltatro.snake.module.home.NicknameModifyView;
import com.seltatro.snake.module.home.mail.MailView;
import com.seltatro.snake.module.home.skin.SkinView;
import com.seltatro.snake.module.home.user.UserMainView;
import com.seltatro.snake.module.manager.PluginManager;
import com.seltatro.snake.module.network.api.LoginApi;
import com.seltatro.snake.rtv.MetaData;
import com.seltatro.snake.rtv.RTVHelper;
import com.seltatro.snake.rtv.SdkParamStore;
import com.seltatro.snake.ui.GuideView;
import com.seltatro.snake.ui.RankView;
import com.seltatro.snake.ui.RuleView;

public class HomeActivity extends BaseActivity {

    /**
     * Set in onCreate and in onResume when no game launch is pending; cleared in onPause and
     * onDestroy.
     */
    private static HomeActivity instance;
    /**
     * One-shot request read and cleared by the next onResume, which then launches GameActivity
     * instead of refreshing home.
     */
    private static boolean startGameOnResume;
    public HomeView homeView;
    HomeReceiver networkReceiver;
    private UserMainView userView;
    private RelativeLayout containerLayout;
    private NicknameModifyView nicknameView;
    private AvatarModifyView avatarView;
    private HomeContainerView containerView;
    /**
     * While true, back presses are ignored, onResume returns to the home view, and onPause ends
     * the GuideView page.
     */
    private boolean inGuide;
    private long lastBackTime;
    /**
     * Last known connectivity, seeded in onCreate and replaced on every connectivity broadcast.
     */
    private boolean networkConnected = true;
    /**
     * Shown for the whole wxLogin chain and dismissed on success or on either error.
     */
    LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_home);
        homeView = (HomeView) findViewById(R.id.activity_home_main_view);
        containerLayout = (RelativeLayout) findViewById(R.id.activity_home_container_lay);
        containerView = (HomeContainerView) findViewById(R.id.activity_home_container);
        networkConnected = NetworkUtil.isNetworkAvailable();
        // Receivers registered here are unregistered in onDestroy.
        UpdateManager.getInstance().registerDownloadReceiver(this);
        UpdateManager.getInstance().checkForUpdate();
        PluginManager.getInstance().fetchPluginInfo();
        registerNetworkReceiver();
        refreshHomeView(true);
        Log.i("999", "---->HomeActivity onCreate channel=" + AppInfo.getChannel());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The avatar picture: picked or taken, then cropped by ClipActivity, then shown and uploaded.
        String clipUrl = ClipHelper.onActivityResult(this, requestCode, resultCode, data);
        // avatarView is set only by showAvatarView, so a crop result arriving before the avatar
        // editor was opened is dropped.
        if (clipUrl != null && avatarView != null) {
            avatarView.showAvatar(clipUrl);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("999", "---->HomeActivity onConfigurationChanged newConfig=" + newConfig);
    }

    /**
     * Also resets inGuide, which is how leaving the guide lifts the back-press block. The home
     * view is reloaded without mail.
     */
    public void showHomeView() {
        Log.i("999", "------>showHomeView");
        MobclickAgent.onPageStart("HomeView");
        homeView.setVisibility(View.VISIBLE);
        homeView.refreshData();
        refreshHomeView(false);
        containerLayout.setVisibility(View.INVISIBLE);
        inGuide = false;
    }

    public void showRankView() {
        containerLayout.setVisibility(View.VISIBLE);
        containerView.showView((new RankView(this)));
    }

    public void showRuleView() {
        containerLayout.setVisibility(View.VISIBLE);
        containerView.showView((new RuleView(this)));
    }

    public void showGuide() {
        MobclickAgent.onPageEnd("HomeView");
        MobclickAgent.onPageStart("GuideView");
        containerLayout.setVisibility(View.VISIBLE);
        containerView.showView((new GuideView(this)));
    }

    public void showMailView() {
        containerLayout.setVisibility(View.VISIBLE);
        containerView.showView(new MailView(this));
    }

    /**
     * Unlike the other container views, this one also hides homeView, and showHomeView makes it
     * visible again.
     */
    public void showSkinView() {
        MobclickAgent.onPageEnd("HomeView");
        MobclickAgent.onPageStart("SkinView");
        containerLayout.setVisibility(View.VISIBLE);
        containerView.showView((new SkinView(this)));
        homeView.setVisibility(View.INVISIBLE);
    }

    public void showUserView() {
        containerLayout.setVisibility(View.VISIBLE);
        // Kept so hideUserView knows the user view was opened. It is never cleared, so after the
        // first showUserView every hideUserView returns to home.
        userView = new UserMainView(this);
        containerView.showView(userView);
    }

    public void showNicknameView() {
        containerLayout.setVisibility(View.VISIBLE);
        nicknameView = new NicknameModifyView(this);
        containerView.showView(nicknameView);
    }

    public void showAvatarView() {
        containerLayout.setVisibility(View.VISIBLE);
        // The editor is shown as a dialog, but the reference is still kept so onActivityResult can
        // pass it the cropped picture.
        avatarView = new AvatarModifyView(this);
        DialogUtil.showViewDialog(this, avatarView, DialogContainer.TYPE_SCALE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending game launch skips the refresh and does not set instance, so getInstance stays
        // null until a later resume.
        if (startGameOnResume) {
            startGameOnResume = false;
            GameActivity.startGame(this);
        } else {
            instance = this;
            if (inGuide) {
                showHomeView();
            }
            homeView.refreshData();
        }
    }

    @Override
    protected void onPause() {
        instance = null;
        // When the container is showing, this ends the GuideView page if inGuide and the SkinView
        // page otherwise.
        if (containerLayout.isShown()) {
            if (inGuide) {
                MobclickAgent.onPageEnd("GuideView");
            } else {
                MobclickAgent.onPageEnd("SkinView");
            }
        }
        super.onPause();
        DialogUtil.hideOverlay();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
        UpdateManager.getInstance().unregisterDownloadReceiver(HomeActivity.this);
        unregisterNetworkReceiver();
        // Ends the whole process after the receivers are removed, so static state such as
        // GameActivity's counters does not survive.
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        if (inGuide) {
            return;
        }
        // With the container showing, back returns to home and puts focus on the change button
        // instead of exiting.
        if (containerLayout.isShown()) {
            MobclickAgent.onPageEnd("SkinView");
            showHomeView();
            homeView.changeButton.requestFocus();
        } else {
            long now = System.currentTimeMillis();
            // A second press within 2000 ms, or the exitDialog metadata flag, hands the decision
            // to the SDK's confirmExit. For example, presses at 5000 and 6200 are 1200 apart, so
            // the second one confirms. The activity finishes only when the callback yields Boolean
            // true.
            if (now - lastBackTime <= 2000 || MetaData.getMetaData().getBoolean("exitDialog", false)) {
                RtvSdk.getInstance().confirmExit(new SdkParamStore(this), new ResultCallback() {
                    @Override
                    public <T> void complete(T resultMap, Exception e) {
                        if (resultMap instanceof Boolean) {
                            if ((Boolean) resultMap) {
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                finish();
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(RTVHelper.getApplication(), "再按一次退出游戏", Toast.LENGTH_SHORT).show();
                lastBackTime = now;
            }
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new HomeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("wx_auth_success");
        filter.addAction("sid_error");
        // only the app itself (and the system) may send these: the sign-in code and the kicked-off notice
        registerReceiver(networkReceiver, filter, "com.seltatro.snake.permission.AUTH", null);
    }

    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
    }

    public void loginWithWechat() {
        PluginManager.getInstance().loginWithWechat(this);
    }

    public void loginWithQq() {

    }

    /**
     * A null user leads to a confirm dialog asking whether guest data should be carried over, and
     * the choice goes to syncGuestData. A loaded user closes the user view and reloads home with
     * mail.
     */
    private void onLoginResult(UserInfo userInfo) {
        if (userInfo == null) {
            DialogUtil.showConfirmDialog(this, "是否继承游客数据?", "好的", "不了", new TwoWayCallback() {
                @Override
                public void onConfirm() {
                    syncGuestData(true);
                }
                @Override
                public void onCancel() {
                    syncGuestData(false);
                }
            });
        } else {
            hideUserView();
            refreshHomeView(true);
        }
    }

    private void syncGuestData(boolean inherit) {
        // Sends 1 to inherit or 0 not to; LoadCallback keeps the choice so it can pick the next
        // screen.
        LoginApi.inheritAccount(inherit ? 1 : 0, new LoadCallback(inherit));
    }

    /**
     * Two steps: the code is exchanged for an access token and union id, and those are then used
     * to log in. The result goes to onLoginResult.
     */
    private void wxLogin(String code) {
        loadingDialog.show(this, null, false);
        LoginApi.requestWechatToken(code, new WechatLoginHandler.WechatLoginListener() {
            @Override
            public void onSuccess(String accessToken, String unionId) {
                LoginApi.loginWithWechat(accessToken, unionId, new UserCallback() {
                    @Override
                    public void onUserLoaded(UserInfo userInfo) {
                        loadingDialog.dismiss();
                        onLoginResult(userInfo);
                    }
                    @Override
                    public void onError(String errorMsg) {
                        ToastUtil.show(errorMsg);
                        loadingDialog.dismiss();
                    }
                });
            }
            @Override
            public void onError(String errorMsg) {
                ToastUtil.show(errorMsg);
                loadingDialog.dismiss();
            }
        });
    }

    public void hideUserView() {
        // Only returns home if the user view has been created at least once.
        if (userView != null) {
            showHomeView();
        }
    }

    public void refreshHomeView(boolean loadMail) {
        homeView.loadMail(loadMail);
    }

    /**
     * After the notice it logs in again: on success it returns to home, and on failure it shows
     * the error and finishes.
     */
    public void onBanned() {
        ToastUtil.show("您已经被挤下线");
        LoginApi.login(this, new UserCallback() {
            @Override
            public void onUserLoaded(UserInfo userInfo) {
                hideUserView();
                showHomeView();
            }
            @Override
            public void onError(String errorMsg) {
                ToastUtil.show(errorMsg);
                finish();
            }
        });
    }

    /**
     * After inheriting, the nickname view opens; otherwise the user view closes. Both paths reload
     * home with mail.
     */
    class LoadCallback implements UserCallback {
        final boolean inherit;

        LoadCallback(boolean inherit) {
            this.inherit = inherit;
        }

        @Override
        public void onUserLoaded(UserInfo userInfo) {
            if (inherit) {
                showNicknameView();
            } else {
                hideUserView();
            }
            refreshHomeView(true);
        }

        @Override
        public void onError(String errorMsg) {
            ToastUtil.show(errorMsg);
        }
    }

    public boolean isInGuide() {
        return inGuide;
    }

    public void setInGuide(boolean inGuide) {
        this.inGuide = inGuide;
    }

    public static void setStartGameOnResume(boolean isStartGameOnResume) {
        HomeActivity.startGameOnResume = isStartGameOnResume;
    }


    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * Handles three actions: connectivity changes update networkConnected, the sign-in broadcast
     * runs wxLogin with its "access_token" extra as the code, and the session error triggers
     * onBanned.
     */
    class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Log.i("999", "----->HomeActivity NetWorkBroadcast onReceive, isNetworkConnected=" + NetworkUtil.isNetworkAvailable()  + " lastNetConnected=" + networkConnected);
                boolean isCurrentConnected = NetworkUtil.isNetworkAvailable();
                if (isCurrentConnected && !networkConnected) {
                }
                networkConnected = isCurrentConnected;
            } else if ("wx_auth_success".equals(action)) {
                String code = intent.getStringExtra("access_token");
                Log.i("999", "----->HomeActivity onReceive wx login");
                wxLogin(code);
            } else if ("sid_error".equals(action)) {
                onBanned();
            }
        }
    }
}
