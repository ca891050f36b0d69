/*
 * Builds a settings popup that toggles background and game sound, picks a left- or right-hand
 * control layout, and shows the account state with a login action. Both constructors call
 * initListeners, which creates the shared click listener, stores the context, and then calls
 * initViews. initViews inflates the layout, attaches that listener to each control, and calls
 * refreshState to draw the saved choices. The choices live in PreferenceManager under game_bg_voc,
 * game_voc and is_operate_left, each read with a default of true, so with nothing saved both
 * sounds show as on and the left layout as chosen. The one listener picks its branch by comparing
 * the clicked view against the stored fields.
 */
package com.seltatro.snake.module.home.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.base.BasePopupView;
import com.seltatro.snake.helper.widget.LoadingDialog;
import com.seltatro.snake.helper.prefs.PreferenceManager;
import com.seltatro.snake.module.account.AccountManager;
import com.seltatro.snake.module.account.LoginListener;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.network.api.AccountApi;

public class SettingView extends BasePopupView {

    // origin data
    private Context context;
    private TextView logoutButton;
    private TextView loginStatusText;
    private ImageView closeButton;
    private ImageView gameVoiceButton;
    private ImageView bgVoiceButton;
    private ImageView leftOperateImage;
    private ImageView rightOperateImage;
    /**
     * The layout preview is shown through its background, not its image; both refreshState and the
     * click branches set it that way.
     */
    private ImageView operateShowImage;

    // constructor
    public SettingView(Context context) {
        super(context);
        // Both constructors must make this call, since it is what inflates the layout; without it
        // every view field stays null.
        initListeners();
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners();
    }

    // initSettings
    private void initListeners() {
        // Built before initViews attaches it; if the order were swapped, each setOnClickListener
        // call would receive null and no control would respond.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == closeButton) {
                    close();
                } else if (v == bgVoiceButton) {
                    // Reads the current value (default true), stores its negation, and then shows
                    // the icon for the new state. For example, isOn true means the sound is now
                    // off, so unchoose_icon is shown.
                    boolean isOn = PreferenceManager.getInstance().getBoolean("game_bg_voc", true);
                    PreferenceManager.getInstance().put("game_bg_voc", !isOn);

                    int imageResId = isOn ? R.drawable.unchoose_icon : R.drawable.choose_icon;
                    bgVoiceButton.setImageResource(imageResId);
                } else if (v == gameVoiceButton) {
                    // The same toggle as the background sound, kept under the game_voc key.
                    boolean isOn = PreferenceManager.getInstance().getBoolean("game_voc", true);
                    PreferenceManager.getInstance().put("game_voc", !isOn);

                    int imageResId = isOn ? R.drawable.unchoose_icon : R.drawable.choose_icon;
                    gameVoiceButton.setImageResource(imageResId);
                } else if (v == leftOperateImage) {
                    // The two layout choices act as a radio pair. Each branch sets both icons and
                    // the preview, so they never both look chosen, and a repeated tap only
                    // rewrites the same values.
                    leftOperateImage.setImageResource(R.drawable.choose_icon);
                    rightOperateImage.setImageResource(R.drawable.unchoose_icon);
                    operateShowImage.setBackgroundResource(R.drawable.operate_left_show_image);

                    PreferenceManager.getInstance().put("is_operate_left", true);
                } else if (v == rightOperateImage) {
                    leftOperateImage.setImageResource(R.drawable.unchoose_icon);
                    rightOperateImage.setImageResource(R.drawable.choose_icon);
                    operateShowImage.setBackgroundResource(R.drawable.operate_right_show_image);

                    PreferenceManager.getInstance().put("is_operate_left", false);
                } else if (v == logoutButton) {
                    // Guests are sent to the home activity's user view and the popup closes; any
                    // other account runs startLogin. The cast requires the popup's context to be a
                    // HomeActivity.
                    if (AccountManager.isGuest()) {
                        ((HomeActivity)getContext()).showUserView();
                        close();
                    } else {
                        startLogin();
                    }
                }
            }
        };

        // Stored before initViews because the inflater there and the success callback in
        // startLogin both read this field.
        context = getContext();
        initViews();
    }

    private void startLogin() {
        // The dialog is shown before the request and dismissed in both callbacks, so either
        // outcome clears it.
        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.show(this.getContext(), null, true);
        AccountApi.login(new LoginListener() {
            @Override
            public void onError(String errorMsg) {
                loadingDialog.dismiss();
                ToastUtil.show(errorMsg);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                // On success, the home activity switches to its home view and refreshes it with
                // true before this popup closes itself.
                loadingDialog.dismiss();

                // refresh view
                ((HomeActivity)context).showHomeView();
                ((HomeActivity)context).refreshHomeView(true);

                // close setting itself
                close();
            }
        });
    }

    private void initViews() {
        // Inflated into this view itself, so each findViewById below searches the popup's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.home_setting_view, this);

        bgVoiceButton = (ImageView) findViewById(R.id.setting_bg_voice_bt);
        gameVoiceButton = (ImageView) findViewById(R.id.setting_game_voice_bt);
        leftOperateImage = (ImageView) findViewById(R.id.operate_pref_left_image);
        rightOperateImage = (ImageView) findViewById(R.id.operate_pref_right_image);
        operateShowImage = (ImageView) findViewById(R.id.operate_show_iamge);
        loginStatusText = (TextView) findViewById(R.id.setting_login_status_tx);
        logoutButton = (TextView) findViewById(R.id.setting_logout_bt);
        closeButton = (ImageView) findViewById(R.id.setting_close_bt);

        bgVoiceButton.setOnClickListener(clickListener);
        gameVoiceButton.setOnClickListener(clickListener);
        leftOperateImage.setOnClickListener(clickListener);
        rightOperateImage.setOnClickListener(clickListener);
        logoutButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // Drawn from preferences only here; after this, the click branches update the icons
        // directly instead of calling refreshState again.
        refreshState();
    }

    private void refreshState() {
        boolean isBgChecked = PreferenceManager.getInstance().getBoolean("game_bg_voc", true);
        int imageResId = isBgChecked ? R.drawable.choose_icon : R.drawable.unchoose_icon;
        bgVoiceButton.setImageResource(imageResId);

        boolean isGameChecked = PreferenceManager.getInstance().getBoolean("game_voc", true);
        imageResId = isGameChecked ? R.drawable.choose_icon : R.drawable.unchoose_icon;
        gameVoiceButton.setImageResource(imageResId);

        // One flag drives three views: the left icon is chosen when it is true, the right icon
        // when it is false, and the preview shows the matching layout picture.
        boolean isOperateLeft = PreferenceManager.getInstance().getBoolean("is_operate_left", true);
        imageResId = isOperateLeft ? R.drawable.choose_icon : R.drawable.unchoose_icon;
        leftOperateImage.setImageResource(imageResId);

        imageResId = isOperateLeft ? R.drawable.unchoose_icon : R.drawable.choose_icon;
        rightOperateImage.setImageResource(imageResId);

        imageResId = isOperateLeft ? R.drawable.operate_left_show_image : R.drawable.operate_right_show_image;
        operateShowImage.setBackgroundResource(imageResId);

        String loginStatus = "";
        // The label has three cases: guest, QQ login, and a third label for every other non-guest
        // account. The button text depends on the guest check alone.
        if (AccountManager.isGuest()) {
            loginStatus = "游客状态";
        } else if (AccountManager.isQqLogin()) {
            loginStatus = "已登录QQ";
        } else {
            loginStatus = "已登录微信";
        }
        loginStatusText.setText(loginStatus);
        logoutButton.setText(AccountManager.isGuest() ? "请登录" : "退出登录");
    }

    // delegate
    View.OnClickListener clickListener;

}
