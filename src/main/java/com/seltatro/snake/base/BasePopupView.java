package com.seltatro.snake.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A popup panel shown through DialogUtil; closes its dialog like BaseView.
 */
public class BasePopupView extends BaseView {
    /**
     * Behaves exactly as BaseView; only the type differs.
     */
    public BasePopupView(Context context) {
        super(context);
    }

    public BasePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
