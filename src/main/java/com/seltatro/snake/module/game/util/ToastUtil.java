package com.seltatro.snake.module.game.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.seltatro.snake.rtv.RTVHelper;

/**
 * Shows a short toast from any thread (posted to the main looper).
 */
public class ToastUtil {

    public static void show(final String text) {
        // Returns at once, and the toast shows on a later pass of the main loop. It uses the
        // application context, not an Activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RTVHelper.getApplication(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
