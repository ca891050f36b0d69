package com.seltatro.snake.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.seltatro.snake.module.game.names.WordFilter;
import com.seltatro.snake.module.home.LoadingView;

/**
 * The first screen after the splash: loads the config, the skins and the player, then opens Home.
 */
public class LoadingActivity extends Activity {
    /**
     * Static, so it is cleared in onDestroy.
     */
    private static LoadingActivity instance;

    /** The loading screen while it is up, for the RTV sign-in that needs an activity; else null. */
    public static LoadingActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        WordFilter.getInstance().refresh();   // the ban words for the nickname checks
        LoadingView loadingView = new LoadingView(this);
        setContentView(loadingView);
        loadingView.loadConfig(new LoadingView.Callback() {
            @Override
            public void onComplete() {
                onLoadingComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clear it only if it still points here, so a newer loading screen created first keeps its
        // reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public void onLoadingComplete() {
        startActivity(new Intent(this, HomeActivity.class));
        // Finished so that BACK from Home does not return here.
        finish();
    }
}
