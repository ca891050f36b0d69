/*
 * Hosts the profile screen: a back button that returns to HomeActivity's home view, and two panels
 * of which refresh shows exactly one, depending on whether the session is a guest login. Only the
 * panel being shown is refreshed, so the hidden one can hold old data until it is shown again.
 */
package com.seltatro.snake.module.home.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltatro.snake.R;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.module.user.UserSession;

public class UserMainView extends LinearLayout {

    /**
     * Cast to HomeActivity by the back button, so this view must be hosted by one.
     */
    private Context context;
    private ImageView backButton;
    private VisitorInfoView visitorInfoView;
    private LoginInfoView loginInfoView;

    public UserMainView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public UserMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.home_user_main_view, this);

        backButton = (ImageView) findViewById(R.id.user_main_back_bt);
        visitorInfoView = (VisitorInfoView) findViewById(R.id.user_main_visitor_view);
        loginInfoView = (LoginInfoView) findViewById(R.id.user_main_login_info_view);

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)context).showHomeView();
            }
        });

        // Runs during construction, so UserSession must already have a current user when the
        // layout is inflated.
        refresh();
    }

    public void refresh() {
        // A guest login shows the visitor panel; every other type shows the logged-in panel.
        if (UserSession.isGuestLogin()) {
            showVisitorInfo();
        } else {
            showLoginInfo();
        }
    }

    private void showVisitorInfo() {
        visitorInfoView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the hidden panel occupying its layout space.
        loginInfoView.setVisibility(View.INVISIBLE);
        visitorInfoView.refresh();
    }

    private void showLoginInfo() {
        visitorInfoView.setVisibility(View.INVISIBLE);
        loginInfoView.setVisibility(View.VISIBLE);
        loginInfoView.refresh();
    }
}
