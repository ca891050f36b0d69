/*
 * Shows and edits the signed-in user's profile: avatar, nickname, age and gender, plus a label
 * naming the login type. refresh copies the current UserSession user into the widgets. Edits go
 * out through ProfileApi; each success callback writes the new value back into UserSession, and
 * each error callback shows the message and calls refresh so the widgets fall back to the session
 * values. Nickname and age are sent when the keyboard's Done action fires, and gender is sent from
 * the two image buttons. The nickname field is opened for editing only once the nickname-change
 * wait has passed.
 */
package com.seltatro.snake.module.home.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.helper.dialog.DialogUtil;
import com.seltatro.snake.helper.keyboard.SoftInputUtil;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.module.network.api.ProfileApi;
import com.seltatro.snake.module.net.ResultParser;
import com.seltatro.snake.module.game.names.WordFilter;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.widget.HeadIconView;

public class LoginInfoView extends LinearLayout {

    /**
     * Hosting context, used to inflate the layout and cast to HomeActivity for avatar navigation,
     * so this view must be hosted by a HomeActivity.
     */
    private Context context;
    private HeadIconView headIcon;
    private TextView nickText;
    private EditText nameEdit;
    private EditText ageEdit;
    private TextView modifyNickButton;
    private ImageView maleButton;
    private ImageView femaleButton;
    private TextView typeText;

    public LoginInfoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public LoginInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // lookups below resolve against it and must come after this call.
        LayoutInflater.from(context).inflate(R.layout.home_login_info_view, this);

        headIcon = (HeadIconView) findViewById(R.id.login_head_icon_view);
        nickText = (TextView) findViewById(R.id.login_nick_tx);
        nameEdit = (EditText) findViewById(R.id.login_user_name_edit_tx);
        ageEdit = (EditText) findViewById(R.id.login_user_age_edit_tx);
        modifyNickButton = (TextView) findViewById(R.id.login_modify_nick_bt);
        maleButton = (ImageView) findViewById(R.id.login_user_male_bt_image);
        femaleButton = (ImageView) findViewById(R.id.login_user_female_bt_image);
        typeText = (TextView) findViewById(R.id.login_type_tx);

        // set click listener
        headIcon.setOnClickListener(clickListener);
        modifyNickButton.setOnClickListener(clickListener);
        maleButton.setOnClickListener(clickListener);
        femaleButton.setOnClickListener(clickListener);

        setEditorListeners();
    }

    private void setEditorListeners() {
        // set nickname editor action listener
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // update nickname
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    // The trimmed text is checked here, and updateNickname re-reads and trims the
                    // field again before sending it.
                    String nickName = nameEdit.getText().toString().trim();

                    // check empty
                    if (TextUtils.isEmpty(nickName)) {
                        ToastUtil.show("昵称不能为空");
                        // Returning true consumes the Done action, so the default Done handling
                        // does not run, the rejected text stays in the field and no request is
                        // sent.
                        return true;
                    }
                    // check sensitive words
                    if (!WordFilter.getInstance().isClean(nickName)) {
                        ToastUtil.show("昵称包含敏感词");
                        return true;
                    }

                    updateNickname();
                }

                // Returning false after a valid update, or for any other action, lets the default
                // editor handling continue.
                return false;
            }
        });
        // set age edit listener
        ageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    // Age gets no checks here; parsing and the error toast for bad input live in
                    // updateAge.
                    updateAge();
                }
                return false;
            }
        });
    }

    /**
     * One listener is shared by the four clickable views and picks its branch by comparing the
     * clicked view against each field.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == headIcon) {
                ((HomeActivity)context).showAvatarView();
            } else if (v == maleButton) {
                // The choice images switch before the server replies; if setGender fails, its
                // refresh restores them from the session.
                maleButton.setImageResource(R.drawable.choose_icon);
                femaleButton.setImageResource(R.drawable.unchoose_icon);

                // Only a real change is sent, so tapping the gender that is already chosen makes
                // no request.
                if (!UserSession.getCurrentUser().isMale()) {
                    setGender(1);
                }
            } else if (v == femaleButton) {
                maleButton.setImageResource(R.drawable.unchoose_icon);
                femaleButton.setImageResource(R.drawable.choose_icon);

                if (!UserSession.getCurrentUser().isFemale()) {
                    setGender(2);
                }
            } else if (v == modifyNickButton) {

                // check modify avail
                long updateTime = UserSession.getCurrentUser().nicknameUpdateTime;
                // Milliseconds are converted to seconds, so nicknameUpdateTime is compared as a
                // seconds timestamp.
                long nowTime = System.currentTimeMillis() / 1000;
                // Days left in a 30-day wait, counting whole elapsed days through integer
                // division. Example: a change 5.5 days ago gives 30 - 5 = 25, so the dialog
                // reports 25 days. With 30 or more elapsed days, or an update time of 0, the
                // result is zero or negative and editing is allowed.
                long duration = 30 - (nowTime - updateTime) / (24 * 60 * 60);
                if (duration > 0 && duration < 31) {
                    DialogUtil.showSimpleDialog(getContext(), "还需"+duration+"天才能修改", "好的", null);
                } else {
                    // Focus and the soft keyboard go to the name field; its Done action then runs
                    // the empty and sensitive-word checks.
                    nameEdit.setFocusable(true);
                    nameEdit.requestFocus();
                    SoftInputUtil.showSoftInput(nameEdit, context);
                }
            }
        }
    };

    private void updateNickname() {
        final String nickname = nameEdit.getText().toString().trim();
        // On success the session nickname is set locally first, then a full profile fetch is
        // started with a null listener.
        ProfileApi.updateNickname(nickname, new ResultParser.ResultListener() {
            @Override
            public void onSuccess() {
                ToastUtil.show("更新成功");
                UserSession.setNickname(nickname);

                // fetch profile
                ProfileApi.fetchProfile(null);
            }

            @Override
            public void onError(String errorTips) {
                ToastUtil.show(errorTips);
                refresh();
            }
        });
    }

    private void updateAge() {
        try {
            // This text is what the server receives; the parsed int is kept only to store in the
            // session on success.
            final String ageText = ageEdit.getText().toString();
            // parse before sending so an invalid age never reaches the server
            final int age = Integer.parseInt(ageEdit.getText().toString());
            ProfileApi.updateAge(ageText, new ResultParser.ResultListener() {
                @Override
                public void onSuccess() {
                    ToastUtil.show("更新成功");
                    UserSession.setAge(age);
                }

                @Override
                public void onError(String errorTips) {
                    ToastUtil.show(errorTips);
                    refresh();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show("请输入正确的年龄");
        }
    }

    /**
     * Sends the gender code (1 from the male button, 2 from the female) and stores it in the
     * session only after the server accepts it; no success toast is shown.
     */
    private void setGender(final int sex) {
        ProfileApi.updateGender(sex, new ResultParser.ResultListener() {
            @Override
            public void onSuccess() {
                UserSession.setGender(sex);
            }

            @Override
            public void onError(String errorTips) {
                ToastUtil.show(errorTips);
                refresh();
            }
        });
    }

    /**
     * Rebuilds every widget from the current session user; it is called by UserMainView and after
     * any failed update to undo the state shown on screen.
     */
    public void refresh() {
        UserInfo userInfo = UserSession.getCurrentUser();
        headIcon.loadIcon(userInfo.avatar);
        nickText.setText(userInfo.nickname);
        nameEdit.setText(userInfo.nickname);
        ageEdit.setText(userInfo.age + "");
        // Moves each field's cursor to the end of its new text.
        ageEdit.setSelection(ageEdit.getText().toString().length());
        nameEdit.setSelection(nameEdit.getText().toString().length());
        // Any login that is not QQ is labelled as a WeChat login.
        typeText.setText("您现在是" + (UserSession.isQqLogin() ? "QQ" : "微信") + "帐号登录");

        // Neither image is chosen when the user is neither male nor female.
        if (userInfo.isMale()) {
            maleButton.setImageResource(R.drawable.choose_icon);
            femaleButton.setImageResource(R.drawable.unchoose_icon);
        } else if (userInfo.isFemale()) {
            maleButton.setImageResource(R.drawable.unchoose_icon);
            femaleButton.setImageResource(R.drawable.choose_icon);
        } else {
            maleButton.setImageResource(R.drawable.unchoose_icon);
            femaleButton.setImageResource(R.drawable.unchoose_icon);
        }
    }
}
