/*
 * Dialog subclass whose window width is set from a fraction of the screen width or from a measured
 * content view. It can also apply a vertical offset. The sizing methods each read the window's
 * current attributes, change one field and write them back, so they can be combined. When a
 * MetaData flag named "onKeyUp" is true, it takes over the four D-pad direction keys and moves
 * focus between views on key-up.
 */
package com.seltatro.snake.helper.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.seltatro.snake.module.game.util.DisplayUtil;
import com.seltatro.snake.rtv.MetaData;

/**
 * 自适应大小的Dialog
 */

public class ScaledDialog extends Dialog {
    /**
     * Fraction used by applyHalfWidth; e.g. a 1080px-wide screen gives a 540px dialog.
     */
    private static final float WIDTH_RATIO = 0.5F;

    private Context context;

    public ScaledDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Changes only the width, leaving height and gravity as the theme set them.
     */
    public void applyHalfWidth() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getHalfScreenWidth(context);
        window.setAttributes(lp);
    }

    public static int getHalfScreenWidth(Context c) {
        return (int) (DisplayUtil.getScreenWidth() * WIDTH_RATIO);
    }

    /**
     * The cast truncates, so 1080 * 0.33 = 356.4 gives 356; ratios outside 0 to 1 are used as
     * given.
     */
    public static int getScaledWidth(Context context, float ratio) {
        return (int) (DisplayUtil.getScreenWidth() * ratio);
    }

    /**
     * 设置弹窗宽度的比例,当WIDTH_RATIO这个不能满足需求的时候使用
     *
     * @param ratio 0到1
     */
    public void setWidthRatio(float ratio) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getScaledWidth(context, ratio);
        window.setAttributes(lp);
    }

    public void applyBottomOffset() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Sets a negative 15dp vertical offset; how that moves the window depends on the window's
        // gravity.
        lp.y = -DisplayUtil.dp2px(15.0F);
        window.setAttributes(lp);
    }

    /**
     * 设置dialog和rootView一样的宽度
     *
     * @param rootView 使用弹窗的view
     */
    public void fitToContent(View rootView) {
        try {
            // UNSPECIFIED in both directions gives the view's own desired width, not limited by
            // any parent.
            rootView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int width = rootView.getMeasuredWidth();
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = width;
            window.setAttributes(lp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key codes above KEYCODE_POUND and below KEYCODE_DPAD_CENTER are the four D-pad direction
        // keys; their down events are swallowed so that only key-up moves focus.
        if(keyCode > KeyEvent.KEYCODE_POUND
                && keyCode < KeyEvent.KEYCODE_DPAD_CENTER
                && MetaData.getMetaData().getBoolean("onKeyUp",false)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode> KeyEvent.KEYCODE_POUND
                && keyCode < KeyEvent.KEYCODE_DPAD_CENTER
                && MetaData.getMetaData().getBoolean("onKeyUp",false)){
            // DPAD_DOWN has no case and takes this default.
            int way = View.FOCUS_DOWN;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    way = View.FOCUS_UP;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    way = View.FOCUS_LEFT;
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    way = View.FOCUS_RIGHT;
                    break;
            }

            View current = getCurrentFocus();
            if(current != null){
                View next = current.focusSearch(way);
                if(next != null){
                    next.requestFocus();
                }
            }
            // The key is consumed even when nothing has focus or no next view is found.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses of the same keys are swallowed, so a held key moves focus only once, on
        // release.
        if(keyCode> KeyEvent.KEYCODE_POUND
                && keyCode < KeyEvent.KEYCODE_DPAD_CENTER
                && MetaData.getMetaData().getBoolean("onKeyUp",false)) return true;
        return super.onKeyLongPress(keyCode, event);
    }
}
