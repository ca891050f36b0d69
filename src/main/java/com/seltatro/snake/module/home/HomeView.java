/*
 * Builds the home screen of a snake game from the home_view layout and keeps its labels, buttons
 * and focus highlights in step with the current user in UserSession and the limits in
 * ConfigManager. Construction inflates the layout, binds the child views, fills them through
 * refreshData and registers this view as the click and focus listener for the buttons. Clicks open
 * dialogs or HomeActivity screens, or call RTVHelper to watch an ad or to start a limited or
 * endless play; successful callbacks update the session and run refreshData again on the UI
 * thread. Starting a play shows the guide and launches GameActivity five seconds later, while the
 * host's guide flag blocks further clicks. loadMail counts pending mails for a badge, and can
 * first fetch the mail list.
 */
package com.seltatro.snake.module.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding.view.RxView;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.R;
import com.seltatro.snake.activity.GameActivity;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.helper.cache.MailCache;
import com.seltatro.snake.helper.device.DeviceIdHelper;
import com.seltatro.snake.helper.dialog.DialogContainer;
import com.seltatro.snake.helper.dialog.DialogUtil;
import com.seltatro.snake.helper.util.DensityUtil;
import com.seltatro.snake.module.game.GameMode;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.home.planning.PlanningDialog;
import com.seltatro.snake.module.home.setting.SettingView;
import com.seltatro.snake.module.home.share.ShareGainCoinView;
import com.seltatro.snake.module.network.api.MailApi;
import com.seltatro.snake.module.net.MailListHandler;
import com.seltatro.snake.module.model.MailInfo;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.rtv.MetaData;
import com.seltatro.snake.rtv.RTVHelper;
import com.seltatro.snake.widget.HeadIconView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Expects its Context to be a HomeActivity: onClick, startGameAfterDelay and the play callbacks
 * cast getContext() to it, so hosting this view in any other context throws ClassCastException on
 * those paths.
 */
public class HomeView extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Static, so every HomeView in the process shares this one flag. showActivityTip clears it on
     * its first call and only resetActivityTip sets it again, so the activity dialog appears at
     * most once per reset.
     */
    public static boolean activityTipPending = true;

    public ImageView titleIcon;
    public ImageView endlessButton;
    public ImageView limitButton;
    public ImageView changeButton;
    public ImageView skinTipIcon;
    public TextView endlessCostText;
    public TextView endlessScoreText;
    public TextView endlessNickText;
    public TextView limitCostText;
    public TextView limitScoreText;
    public TextView limitNickText;
    public ImageView nicknameButton;
    public ImageView energyButton;
    public TextView nicknameText;
    public TextView energyText;
    public TextView limitRecordText;
    public TextView endlessRecordText;
    public TextView userNameText;
    private HeadIconView userIcon;
    public ImageView packButton;
    public TextView packText;
    public ImageView activityButton;
    public TextView activityText;
    public ImageView adButton;
    public TextView adText;
    public ImageView guideButton;
    public TextView guideText;
    public ImageView helpButton;
    public TextView helpText;

    /**
     * True from onAttachedToWindow until onDetachedFromWindow, and false before the first attach.
     */
    private boolean attached = false;
    /**
     * Loaded once in initViews and shared by the five side buttons. onFocusChange starts it on the
     * button that gains focus and clears it from the button that loses focus.
     */
    private Animation buttonAnimation;
    private Animation titleAnimation;

    /**
     * Both constructors call initViews, so inflation, binding and listener setup are the same
     * whether the view comes from XML or from code.
     */
    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HomeView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Shows the "activity" web pager dialog only while the flag is still pending and the current
     * user has a non-empty activities value. The flag is cleared on every call, even when no
     * dialog was shown. A HomeView built later with activities present therefore shows nothing
     * until resetActivityTip runs.
     */
    private void showActivityTip() {
        if (activityTipPending &&
                UserSession.getCurrentUser().activities != null &&
                UserSession.getCurrentUser().activities.length() > 0) {
            DialogUtil.showWebPagerDialog(getContext(), "activity");
        }
        activityTipPending = false;
    }

    /**
     * 显示引导，延迟后开始游戏
     */
    public void startGameAfterDelay() {
        ((HomeActivity) getContext()).showGuide();
        // The task runs on this view's message queue 5000 ms after the guide is shown. If
        // HomeActivity.getInstance() returns null at that moment, the game is not started here.
        // setStartGameOnResume(true) is recorded instead, and the activity acts on it later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (HomeActivity.getInstance() != null) {
                    GameActivity.startGame(getContext());
                    MobclickAgent.onPageEnd("GuideView");
                } else {
                    HomeActivity.setStartGameOnResume(true);
                }
            }
        }, 5000);
    }

    /**
     * Sets the shared flag again so the next showActivityTip call can show the dialog.
     */
    public static void resetActivityTip() {
        activityTipPending = true;
    }

    private void initViews() {
        // Inflating with this view as root puts home_view's children under this FrameLayout, so
        // the findViewById calls below search those children.
        LayoutInflater.from(getContext()).inflate(R.layout.home_view, this);

        userIcon = (HeadIconView) findViewById(R.id.home_user_icon);
        userNameText = (TextView) findViewById(R.id.home_user_name);

        endlessButton = (ImageView) findViewById(R.id.home_endless_bt);
        limitButton = (ImageView) findViewById(R.id.home_limit_bt);
        changeButton = (ImageView) findViewById(R.id.home_change_bt);
        skinTipIcon = (ImageView) findViewById(R.id.home_skin_tip);
        endlessCostText = (TextView) findViewById(R.id.home_endless_cast_tx);
        endlessNickText = (TextView) findViewById(R.id.home_endless_nick_tx);
        endlessScoreText = (TextView) findViewById(R.id.home_endless_score_tx);
        limitCostText = (TextView) findViewById(R.id.home_limit_cast_tx);
        limitNickText = (TextView) findViewById(R.id.home_limit_nick_tx);
        limitScoreText = (TextView) findViewById(R.id.home_limit_score_tx);

        nicknameButton = (ImageView) findViewById(R.id.home_nickname_bt);
        energyButton = (ImageView) findViewById(R.id.home_energy_bt);
        nicknameText = (TextView) findViewById(R.id.home_nickname_tx);
        energyText = (TextView) findViewById(R.id.home_energy_tx);
        limitRecordText = (TextView) findViewById(R.id.home_limit_record_tx);
        endlessRecordText = (TextView) findViewById(R.id.home_endless_record_tx);
        titleIcon = (ImageView) findViewById(R.id.home_title);
        packButton = (ImageView) findViewById(R.id.home_pack_bt);
        packText = (TextView) findViewById(R.id.home_pack_tx);
        activityButton = (ImageView) findViewById(R.id.home_activity_bt);
        activityText = (TextView) findViewById(R.id.home_activity_tx);
        adButton = (ImageView) findViewById(R.id.home_ad_bt);
        adText = (TextView) findViewById(R.id.home_ad_tx);
        guideButton = (ImageView) findViewById(R.id.home_guide_bt);
        guideText = (TextView) findViewById(R.id.home_guide_tx);
        helpButton = (ImageView) findViewById(R.id.home_help_bt);
        helpText = (TextView) findViewById(R.id.home_help_tx);

        // Must come after all the lookups above. refreshData writes to nearly every bound field
        // and would throw NullPointerException on any field not yet set.
        refreshData();

        findViewById(R.id.home_user_container).setOnClickListener(this);
        findViewById(R.id.home_share_bt).setOnClickListener(this);
        findViewById(R.id.home_setting_bt).setOnClickListener(this);
        findViewById(R.id.home_activity_planning_bt).setOnClickListener(this);

        // The five side buttons get the same setup: focus and click listeners, background alpha 0
        // and view alpha 0.8. This is the state onFocusChange restores when focus leaves, so an
        // unfocused button looks the same before and after its first focus.
        buttonAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.home_btn);
        packButton.setOnFocusChangeListener(this);
        packButton.getBackground().setAlpha(0);
        packButton.setOnClickListener(this);
        packButton.setAlpha(0.8f);
        activityButton.setOnFocusChangeListener(this);
        activityButton.getBackground().setAlpha(0);
        activityButton.setOnClickListener(this);
        activityButton.setAlpha(0.8f);
        adButton.setOnFocusChangeListener(this);
        adButton.getBackground().setAlpha(0);
        adButton.setOnClickListener(this);
        adButton.setAlpha(0.8f);
        guideButton.setOnFocusChangeListener(this);
        guideButton.getBackground().setAlpha(0);
        guideButton.setOnClickListener(this);
        guideButton.setAlpha(0.8f);
        helpButton.setOnFocusChangeListener(this);
        helpButton.getBackground().setAlpha(0);
        helpButton.setOnClickListener(this);
        helpButton.setAlpha(0.8f);

        // The title animation starts once here, during construction.
        titleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.home_title);
        titleIcon.startAnimation(titleAnimation);

        // The play, change, nickname and energy buttons start with a fully transparent background.
        // onFocusChange raises the alpha to 255 as their focus highlight.
        endlessButton.setOnClickListener(this);
        endlessButton.setOnFocusChangeListener(this);
        endlessButton.getBackground().setAlpha(0);
        limitButton.setOnClickListener(this);
        limitButton.setOnFocusChangeListener(this);
        limitButton.getBackground().setAlpha(0);
        changeButton.setOnClickListener(this);
        changeButton.setOnFocusChangeListener(this);
        changeButton.getBackground().setAlpha(0);

        nicknameButton.setOnClickListener(this);
        nicknameButton.setOnFocusChangeListener(this);
        nicknameButton.getBackground().setAlpha(0);

        energyButton.setOnClickListener(this);
        energyButton.setOnFocusChangeListener(this);
        energyButton.getBackground().setAlpha(0);

        findViewById(R.id.home_rule_bt).setOnClickListener(this);
        findViewById(R.id.home_rank_bt).setOnClickListener(this);
        findViewById(R.id.home_skin_bt).setOnClickListener(this);
        findViewById(R.id.home_mail_bt).setOnClickListener(this);

        // Initial focus goes to the energy button when the metadata flag localGame is true, and to
        // the nickname button otherwise; the flag defaults to false when absent.
        showActivityTip();
        if (MetaData.getMetaData().getBoolean("localGame", false)) {
            energyButton.requestFocus();
        } else {
            nicknameButton.requestFocus();
        }

        // The reset button is set to GONE, but its click stream is still subscribed. throttleFirst
        // passes only the first click in each 500 ms window. Each click that passes logs the
        // device id before and after DeviceIdHelper.resetDid, saves a newly constructed UserInfo
        // as the session user and ends the process with System.exit(0).
        View resetDeviceIdButton = findViewById(R.id.home_reset_device_id_bt);
        resetDeviceIdButton.setVisibility(View.GONE);
        RxView.clicks(resetDeviceIdButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        Log.i("HomeView", "Before reset device id: " + DeviceIdHelper.getDid());
                        DeviceIdHelper.resetDid();
                        Log.i("HomeView", "After reset device id: " + DeviceIdHelper.getDid());

                        UserSession.saveUser(new UserInfo());

                        System.exit(0);
                    }
                });
    }

    /**
     * 更新消息小红圈提示
     */
    private void updateMailIndicator() {
        // Observable.just(null) with observeOn(mainThread) moves the work onto the main thread.
        // loadMail's mail callback can therefore call this method and still update views safely.
        Observable.just(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        // Counts the mails in MailCache whose isPending() is true, then clamps the
                        // count to the range 0 to 99. For example, 120 pending mails show as 99,
                        // and 0 hides the badge.
                        int count = 0;
                        for (MailInfo info : MailCache.getMails()) {
                            if (info.isPending()) count ++;
                        }
                        count = count <= 0 ? 0 : count;
                        count = count >= 99 ? 99 : count;

                        ImageView iv = (ImageView) findViewById(R.id.home_mail_indicator);
                        if (count == 0) {
                            iv.setVisibility(GONE);
                        } else {
                            iv.setVisibility(VISIBLE);
                            // The badge drawable comes from a chain of calls that takes the count
                            // text, 8 dp converted to pixels, the white color and the title_red
                            // color.
                            iv.setImageDrawable(com.a.a.b_2.a()
                                    .c()
                                    .e(DensityUtil.dpToPx(getContext(), 8.0f))
                                    .c(getResources().getColor(R.color.white))
                                    .d()
                                    .b(String.valueOf(count), getResources().getColor(R.color.title_red)));
                        }
                    }
                });
    }

    /**
     * Reads UserSession.getCurrentUser() and ConfigManager again on every call and rewrites the
     * labels and button visibility from them. It runs at construction and again after an ad reward
     * or a play start. Because it writes views, onClick's callbacks post it through runOnUiThread.
     */
    public void refreshData() {
        UserInfo user = UserSession.getCurrentUser();

        nicknameText.setText(user.nickname);
        limitRecordText.setText(String.valueOf(user.limitedScore));
        endlessRecordText.setText(String.valueOf(user.unlimitedScore));

        // Any positive freePlay shows the free-play label and a cost of 0 for both modes.
        // Otherwise the endless mode costs 2 energy units and the limited mode costs 1.
        if (user.freePlay > 0) {
            energyText.setText("畅玩中");
            endlessCostText.setText("消耗体力：0");
            limitCostText.setText("消耗体力：0");
        } else {
            // Stored energy is divided by ConfigManager's getSecPerEnergy() to get displayable units and
            // shown over getMaxEnergy(). For example, energy 300 with getSecPerEnergy() 100 and getMaxEnergy() 5
            // shows "3/5". Integer division rounds down, and a getSecPerEnergy() of 0 would throw.
            energyText.setText(user.energy / ConfigManager.getInstance().getSecPerEnergy() + "/" +
                    ConfigManager.getInstance().getMaxEnergy());
            endlessCostText.setText("消耗体力：2");
            limitCostText.setText("消耗体力：1");
        }

        // The best score and best nickname for each mode come from the user record. They are
        // written here even while hidden, and onFocusChange only toggles their visibility.
        endlessScoreText.setText("" + user.unlimitedBestCount);
        endlessNickText.setText(user.unlimitedBestName);
        limitScoreText.setText("" + user.limitedBestCount);
        limitNickText.setText(user.limitedBestName);

        // The skin tip shows only when ConfigManager.isBuySkinRecover() is true, freePlay is 0 and
        // the user has fewer than 2 energy units, which is the endless cost. Example: energy 150
        // with getSecPerEnergy() 100 gives 1 unit, which is below 2, so the tip shows; energy 200
        // gives 2 units and hides it.
        if (ConfigManager.getInstance().isBuySkinRecover() && user.freePlay == 0 &&
                user.energy / ConfigManager.getInstance().getSecPerEnergy() < 2) {
            skinTipIcon.setVisibility(VISIBLE);
        } else {
            skinTipIcon.setVisibility(GONE);
        }

        // Each optional button below shows when its condition holds. Otherwise its animation is
        // cleared before it is hidden, which stops a focus animation started by onFocusChange.
        if (UserSession.getCurrentUser().activities != null &&
                UserSession.getCurrentUser().activities.length() > 0) {
            activityButton.setVisibility(VISIBLE);
        } else {
            activityButton.clearAnimation();
            activityButton.setVisibility(GONE);
        }
        if (UserSession.getCurrentUser().freeAds > 0) {
            adButton.setVisibility(VISIBLE);
        } else {
            // isShown must be read before setVisibility(GONE) changes it. When a visible ad button
            // is hidden, focus moves to the energy button so that it lands on a control that is
            // still visible.
            boolean buttonWasShown = adButton.isShown();
            adButton.clearAnimation();
            adButton.setVisibility(GONE);
            if (buttonWasShown) {
                energyButton.requestFocus();
            }
        }
        // The pack button needs more than one pack product and pricingCached set to false. A
        // single product or a cached price hides it.
        if (UserSession.getCurrentUser().packProducts.size() > 1 &&
                !UserSession.getCurrentUser().pricingCached) {
            packButton.setVisibility(VISIBLE);
        } else {
            packButton.clearAnimation();
            packButton.setVisibility(GONE);
        }
        // The help button depends only on contact: a null or empty value hides it.
        if (!TextUtils.isEmpty(UserSession.getCurrentUser().contact)) {
            helpButton.setVisibility(VISIBLE);
        } else {
            helpButton.clearAnimation();
            helpButton.setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // This first check covers every focusable button. It sets the background alpha to 255 on
        // focus and to 0 on blur as the highlight, and the blocks below add details for individual
        // buttons.
        int id = view.getId();
        if (id == R.id.home_endless_bt || id == R.id.home_limit_bt || id == R.id.home_change_bt
                || id == R.id.home_nickname_bt || id == R.id.home_energy_bt
                || id == R.id.home_pack_bt || id == R.id.home_ad_bt || id == R.id.home_activity_bt
                || id == R.id.home_guide_bt || id == R.id.home_help_bt) {
            if (hasFocus) {
                view.getBackground().setAlpha(255);
            } else {
                view.getBackground().setAlpha(0);
            }
        }
        // Focus on the endless button shows its cost, best label, best score and best nickname,
        // and blur hides all four. The limited block below does the same for its own texts, so
        // each mode's details show only while its button has focus.
        if (id == R.id.home_endless_bt) {
            if (hasFocus) {
                endlessCostText.setVisibility(VISIBLE);
                findViewById(R.id.home_endless_best_tx).setVisibility(VISIBLE);
                endlessScoreText.setVisibility(VISIBLE);
                endlessNickText.setVisibility(VISIBLE);
            } else {
                endlessCostText.setVisibility(GONE);
                findViewById(R.id.home_endless_best_tx).setVisibility(GONE);
                endlessScoreText.setVisibility(GONE);
                endlessNickText.setVisibility(GONE);
            }
        }
        if (id == R.id.home_limit_bt) {
            if (hasFocus) {
                limitCostText.setVisibility(VISIBLE);
                findViewById(R.id.home_limit_best_tx).setVisibility(VISIBLE);
                limitScoreText.setVisibility(VISIBLE);
                limitNickText.setVisibility(VISIBLE);
            } else {
                limitCostText.setVisibility(GONE);
                findViewById(R.id.home_limit_best_tx).setVisibility(GONE);
                limitScoreText.setVisibility(GONE);
                limitNickText.setVisibility(GONE);
            }
        }
        // The nickname and energy buttons each show one hint text while focused and hide it on
        // blur.
        if (id == R.id.home_nickname_bt) {
            if (hasFocus) {
                findViewById(R.id.home_nickname_change_tx).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.home_nickname_change_tx).setVisibility(GONE);
            }
        }
        if (id == R.id.home_energy_bt) {
            if (hasFocus) {
                findViewById(R.id.home_energy_buy_tx).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.home_energy_buy_tx).setVisibility(GONE);
            }
        }

        // Maps each side button to its caption. captionId stays 0 for any other view, which skips
        // the block below.
        int captionId = 0;
        switch (id) {
            case R.id.home_activity_bt:
                captionId = R.id.home_activity_tx;
                break;
            case R.id.home_ad_bt:
                captionId = R.id.home_ad_tx;
                break;
            case R.id.home_pack_bt:
                captionId = R.id.home_pack_tx;
                break;
            case R.id.home_guide_bt:
                captionId = R.id.home_guide_tx;
                break;
            case R.id.home_help_bt:
                captionId = R.id.home_help_tx;
                break;
            default: break;
        }
        // The caption shows while the button has focus and is hidden when focus leaves.
        if (captionId != 0) {
            // On focus the button becomes fully opaque and starts the shared buttonAnimation. On
            // blur the animation is cleared and the alpha returns to the 0.8 set in initViews.
            if (hasFocus) {
                findViewById(captionId).setVisibility(VISIBLE);
                view.setAlpha(1f);
                view.startAnimation(buttonAnimation);
            } else {
                findViewById(captionId).setVisibility(GONE);
                view.clearAnimation();
                view.setAlpha(0.8f);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // All clicks are ignored while the guide is active. The play branches set this flag before
        // starting so a second click cannot start another play, and it is cleared on "no energy"
        // and on a failed start.
        if (((HomeActivity) getContext()).isInGuide()) return;
        // Dispatches on the view id. An id not listed here matches no branch, so the click does
        // nothing.
        int id = view.getId();
        if (id == R.id.home_share_bt) {
            // Share, setting and planning each open a scaled view dialog with a new view instance
            // on every click.
            DialogUtil.showViewDialog(getContext(), new ShareGainCoinView(getContext()), DialogContainer.TYPE_SCALE);
        } else if (id == R.id.home_setting_bt) {
            DialogUtil.showViewDialog(getContext(), new SettingView(getContext()), DialogContainer.TYPE_SCALE);
        } else if (id == R.id.home_activity_planning_bt) {
            DialogUtil.showViewDialog(getContext(), new PlanningDialog(getContext()), DialogContainer.TYPE_SCALE);
        } else if (id == R.id.home_nickname_bt) {
            DialogUtil.showNicknameDialog(getContext());
            MobclickAgent.onEvent(getContext(), "click_home_nickname");
        } else if (id == R.id.home_energy_bt) {
            DialogUtil.showEnergyDialog(getContext());
            MobclickAgent.onEvent(getContext(), "click_home_energy");
        } else if (id == R.id.home_activity_bt) {
            DialogUtil.showWebPagerDialog(getContext(), "activity");
            MobclickAgent.onEvent(getContext(), "click_home_activity");
        } else if (id == R.id.home_ad_bt) {
            // The ad flow has two steps. showAds reports through its callback: an exception shows
            // the failure toast, a true Boolean result goes on to claimFreeAds("video"), and false
            // shows the cancel toast. An exception from the claim step also shows the failure
            // toast.
            ToastUtil.show("看广告免费回体力");
            RTVHelper.getInstance().showAds(
                    (HomeActivity) getContext(),
                    new ResultCallback() {
                        @Override
                        public <T> void complete(T result, Exception e) {
                            Log.d("HomeView", "showads " + result);
                            if (e != null) {
                                ToastUtil.show("回复体力失败");
                            } else {
                                if ((Boolean) result) {
                                    RTVHelper.getInstance().claimFreeAds("video", new ResultCallback() {
                                        @Override
                                        public <T> void complete(T result, Exception e) {
                                            Log.d("HomeView", "showads " + result);
                                            if (e != null) {
                                                ToastUtil.show("回复体力失败");
                                                return;
                                            }
                                            ToastUtil.show("成功回复体力");
                                            // The claim result is cast to JSONObject and merged
                                            // into the session. refreshData is then posted to the
                                            // UI thread because it writes views.
                                            UserSession.updateFromJson((JSONObject) result);
                                            ((HomeActivity) getContext()).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    refreshData();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    ToastUtil.show("取消回复体力");
                                }
                            }
                        }
                    }
            );
            // Logged right after showAds is called, whatever the outcome of its callbacks.
            MobclickAgent.onEvent(getContext(), "click_home_ad");
        } else if (id == R.id.home_pack_bt) {
            DialogUtil.showPackDialog(getContext(), null, null);
            MobclickAgent.onEvent(getContext(), "click_home_pack");
        } else if (id == R.id.home_guide_bt) {
            DialogUtil.showImagePagerDialog(getContext(), "guide");
            MobclickAgent.onEvent(getContext(), "click_home_guide");
        } else if (id == R.id.home_help_bt) {
            DialogUtil.showWebPagerDialog(getContext(), "help");
            MobclickAgent.onEvent(getContext(), "click_home_help");
        } else if (id == R.id.home_change_bt) {
            ((HomeActivity) getContext()).showSkinView();
            MobclickAgent.onEvent(getContext(), "click_home_skin");
        } else if (id == R.id.home_limit_bt) {
            // Stored in a final local so the anonymous callbacks can cast it back to HomeActivity
            // for setInGuide and runOnUiThread.
            final Context hostContext = getContext();
            ((HomeActivity) getContext()).setInGuide(true);
            // Results are matched by their string form. A null result (a failed start) logs and
            // clears the guide flag. The quoted string "no energy" shows the no-energy dialog and
            // clears the flag. Anything else is treated as a JSONObject carrying the new freeplay and
            // energy.
            RTVHelper.getInstance().startPlay("limited", new ResultCallback() {
                @Override
                public <T> void complete(T result, Exception e) {
                    Log.d("HomeView", "play " + result);
                    // The expression "" + result turns a null result into the text "null", so this
                    // branch catches null without a separate null check. The exception e is logged
                    // as the cause.
                    if ("null".equals("" + result)) {
                        Log.e("HomeView", "play ", e);
                        ((HomeActivity) hostContext).setInGuide(false);
                    } else if ("\"no energy\"".equals("" + result)) {
                        ((HomeActivity) hostContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(hostContext, "体力不足", Toast.LENGTH_SHORT).show();
                                DialogUtil.showNoEnergyDialog(getContext());
                                ((HomeActivity) hostContext).setInGuide(false);
                            }
                        });
                        // This analytics event is sent directly from the callback, while the toast
                        // and dialog work is posted to the UI thread.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", "limited_fail");
                        MobclickAgent.onEvent(hostContext, "callback_play", map);
                    } else {
                        JSONObject json = (JSONObject) result;
                        // optInt returns 0 for a missing or non-numeric key, so a response that
                        // lacks freeplay or energy sets that field to 0 in the session. This path
                        // does not clear the guide flag.
                        UserSession.getCurrentUser().freePlay = json.optInt("freeplay");
                        UserSession.getCurrentUser().energy = json.optInt("energy");
                        ((HomeActivity) hostContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // refreshData runs first so the labels show the new energy. The
                                // timed mode is set before startGameAfterDelay schedules
                                // GameActivity.
                                refreshData();
                                GameMode.setGameType(GameMode.MODE_TIMED);
                                HomeView.this.startGameAfterDelay();
                            }
                        });
                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", "limited_success");
                        MobclickAgent.onEvent(hostContext, "callback_play", map);
                    }
                }
            });
            MobclickAgent.onEvent(getContext(), "click_home_limited");
        } else if (id == R.id.home_endless_bt) {
            final Context hostContext = getContext();
            ((HomeActivity) getContext()).setInGuide(true);
            // Follows the same flow as the limited branch, with "unlimited" as the play type,
            // MODE_ENDLESS as the game mode and endless_fail or endless_success as the analytics
            // result.
            RTVHelper.getInstance().startPlay("unlimited", new ResultCallback() {
                @Override
                public <T> void complete(T result, Exception e) {
                    Log.d("HomeView", "play " + result);
                    if ("null".equals("" + result)) {
                        Log.e("HomeView", "play ", e);
                        ((HomeActivity) hostContext).setInGuide(false);
                    } else if ("\"no energy\"".equals("" + result)) {
                        ((HomeActivity) hostContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(hostContext, "体力不足", Toast.LENGTH_SHORT).show();
                                DialogUtil.showNoEnergyDialog(getContext());
                                ((HomeActivity) hostContext).setInGuide(false);
                            }
                        });
                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", "endless_fail");
                        MobclickAgent.onEvent(hostContext, "callback_play", map);
                    } else {
                        JSONObject json = (JSONObject) result;
                        UserSession.getCurrentUser().freePlay = json.optInt("freeplay");
                        UserSession.getCurrentUser().energy = json.optInt("energy");
                        ((HomeActivity) hostContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshData();
                                GameMode.setGameType(GameMode.MODE_ENDLESS);
                                HomeView.this.startGameAfterDelay();
                            }
                        });
                        HashMap<String, String> map = new HashMap<>();
                        map.put("result", "endless_success");
                        MobclickAgent.onEvent(hostContext, "callback_play", map);
                    }
                }
            });
            MobclickAgent.onEvent(getContext(), "click_home_endless");
        } else if (id == R.id.home_rule_bt) {
            ((HomeActivity) getContext()).showRuleView();
        } else if (id == R.id.home_rank_bt) {
            ((HomeActivity) getContext()).showRankView();
        } else if (id == R.id.home_skin_bt) {
            ((HomeActivity) getContext()).showSkinView();
        } else if (id == R.id.home_user_container) {
            ((HomeActivity) getContext()).showUserView();
        } else if (id == R.id.home_mail_bt) {
            ((HomeActivity) getContext()).showMailView();
        }
    }

    /**
     * Clears the attachment flag after the superclass finishes its detach work.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Updates the badge from MailCache right away. When forced is true, it also requests mails
     * from MailApi on the io scheduler and counts again when the list arrives; when forced is
     * false, no request is made.
     */
    public void loadMail(boolean forced) {
        updateMailIndicator();
        if (forced) {
            Observable.just(null)
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            // onMails ignores its list argument and counts again from MailCache.
                            // onError does nothing, so a failed fetch leaves the badge at the
                            // cached count.
                            MailApi.getMails(new MailListHandler.MailListListener() {
                                @Override
                                public void onMails(@NonNull List<MailInfo> mails) {
                                    updateMailIndicator();
                                }

                                @Override
                                public void onError(@NonNull String errorMessage) {
                                }
                            });
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Prints the stack trace of any Throwable raised in the subscriber's
                            // call, such as an exception thrown by MailApi.getMails.
                            handleError(throwable);
                        }

                        public void handleError(Throwable t) {
                            t.printStackTrace();
                        }
                    });
        }
    }

}
