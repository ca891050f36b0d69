package com.seltatro.snake.helper.app;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for helpers that are used before any activity exists.
 */
public class SkHelper {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        // Null until init has run.
        return application;
    }
}
