/*
 * Guest-account panel showing the session user's avatar and nickname, a styled notice, and QQ and
 * WeChat login buttons. Clicks on the two login buttons and the avatar are throttled and forwarded
 * to the hosting HomeActivity, which performs the login or opens the avatar view. refresh re-reads
 * UserSession for the avatar and nickname only.
 */
package com.seltatro.snake.module.home.user;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.seltatro.snake.R;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.widget.HeadIconView;

import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class VisitorInfoView extends LinearLayout {

    /**
     * Cast to HomeActivity in each click handler, so this view must be hosted by one.
     */
    private Context context;
    private HeadIconView headIcon;
    private TextView nickText;
    private TextView noteText;
    private LinearLayout qqLoginButton;
    private LinearLayout wxLoginButton;

    public VisitorInfoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public VisitorInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.home_visitor_info_view, this);

        headIcon = (HeadIconView) findViewById(R.id.visitor_head_image);
        nickText = (TextView) findViewById(R.id.visitor_nick_tx);
        qqLoginButton = (LinearLayout) findViewById(R.id.visitor_login_qq);
        wxLoginButton = (LinearLayout) findViewById(R.id.visitor_login_wx);
        noteText = (TextView) findViewById(R.id.visitor_note);

        // throttleFirst passes the first click and drops the others for the next 500 ms. Example:
        // taps at 0, 200 and 600 ms start two logins, one at 0 ms and one at 600 ms.
        RxView.clicks(qqLoginButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ((HomeActivity)context).loginWithQq();
                    }
                });
        RxView.clicks(wxLoginButton).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ((HomeActivity)context).loginWithWechat();
                    }
                });
        RxView.clicks(headIcon).throttleFirst(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        ((HomeActivity)context).showAvatarView();
                    }
                });

        // Html.fromHtml turns the font tags into colored spans. noteHtml is set by an instance
        // field initializer, which Java runs right after super returns, so it already holds its
        // text when the constructor reaches initViews.
        noteText.setText(Html.fromHtml(noteHtml));
    }

    /**
     * Reads only the avatar and nickname; the login buttons and the notice are fixed at
     * construction.
     */
    public void refresh() {
        UserInfo userInfo = UserSession.getCurrentUser();
        headIcon.loadIcon(userInfo.avatar);
        nickText.setText(userInfo.nickname);
    }

    String noteHtml = "游客帐号<font color=\"#ff5758\">不安全</font>，请在右侧选择合作帐号登录，QQ／微信首次成功登录送<font color=\"#ff5758\">50颗金币</font>";
}
