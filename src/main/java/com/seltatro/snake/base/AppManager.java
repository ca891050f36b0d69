/*
 * Keeps a list of live activities that grows in onActivityCreated and shrinks in
 * onActivityDestroyed, so finishAllActivities can finish each one still listed. The other
 * lifecycle callbacks need nothing and are left empty. getInstance is synchronized and creates the
 * single instance on first use.
 */
package com.seltatro.snake.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities (through the application's lifecycle callbacks, registered when the
 * application starts) so that all of them can be finished at once.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {
    private static AppManager instance;
    /**
     * Holds activities from creation to destruction; remove drops the first equal entry.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void finishAllActivities() {
        // Iterates a copy, so a removal from onActivityDestroyed during the loop cannot disturb
        // the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
