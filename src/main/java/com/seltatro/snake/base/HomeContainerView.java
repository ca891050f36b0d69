package com.seltatro.snake.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the one page that HomeActivity shows over the home panel.
 */
public class HomeContainerView extends FrameLayout {
    public HomeContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showView(View view) {
        // The earlier page is removed first, so the container holds at most one.
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Key input goes to the new page.
        view.requestFocus();
    }
}
