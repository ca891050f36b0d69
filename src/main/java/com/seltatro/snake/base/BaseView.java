/*
 * A dialog content view that stores the close callback handed to it through CallbackBinder.
 * dismiss and close both run that callback once.
 */
package com.seltatro.snake.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.seltatro.snake.helper.dialog.ActionCallback;
import com.seltatro.snake.helper.dialog.CallbackBinder;

/**
 * A view shown inside a dialog (DialogUtil.showViewDialog*): the dialog hands it the callback that
 * closes it.
 */
public class BaseView extends FrameLayout implements CallbackBinder {
    private ActionCallback callback;

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void dismiss() {
        // The field is cleared before the call, so a second dismiss, including one made from
        // inside the callback, does nothing until setCallback is called again.
        ActionCallback c = callback;
        callback = null;
        if (c != null) {
            c.onAction();
        }
    }

    public void close() {
        dismiss();
    }
}
