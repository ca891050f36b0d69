/*
 * Static helpers that show or hide the soft keyboard through the InputMethodManager obtained from
 * the given context.
 */
package com.seltatro.snake.helper.keyboard;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftInputUtil {

    public static void hideSoftInput(Context context, IBinder activityToken) {
        InputMethodManager imm = (InputMethodManager) context
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        // With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays open.
        imm.hideSoftInputFromWindow(activityToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showSoftInput(EditText v, Context c) {
        InputMethodManager imm = (InputMethodManager) c
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);
    }
}
