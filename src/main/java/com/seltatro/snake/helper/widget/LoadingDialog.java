/*
 * Holds at most one spinner dialog at a time. show first dismisses any dialog it already holds,
 * then builds a new one. dismiss releases the reference, so calling it again, or before any show,
 * does nothing.
 */
package com.seltatro.snake.helper.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner shown while a request runs; dismiss() is safe when it is not showing.
 */
public class LoadingDialog {
    private Dialog dialog;

    public void show(Context context, String msg, boolean cancelable) {
        // Replaces rather than stacks a dialog that is still open.
        dismiss();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(context));
        // With a null or empty message, only the spinner is shown.
        if (!TextUtils.isEmpty(msg)) {
            TextView text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setText(msg);
            layout.addView(text);
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Transparent window, so only the spinner and the text are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(cancelable);
        // Outside touches never cancel the dialog; the back key cancels it only when cancelable is
        // true.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
