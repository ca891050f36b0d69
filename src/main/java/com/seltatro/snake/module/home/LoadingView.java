/*
 * Runs the startup steps in a chain of async calls: load configuration assets, download skin
 * resources while counting progress, then log in or fetch the profile, then call
 * Callback.onComplete. loadConfig and loadConfigAndResources follow the same path and differ only
 * in status text and which error helper they call. While a step of unknown length runs, a
 * time-based animation on the main-thread handler fills the bar; during skin loading the bar
 * follows the loaded count instead. A failure at any step swaps in the error panel, whose retry
 * button restarts through loadConfigAndResources and whose exit button finishes the activity. The
 * fields loadedCount, progressDone, startTime and callback are shared by all steps.
 */
package com.seltatro.snake.module.home;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.seltatro.snake.R;
import com.seltatro.snake.activity.LoadingActivity;
import com.seltatro.snake.helper.config.ConfigLoader;
import com.seltatro.snake.helper.config.SkinConfig;
import com.seltatro.snake.helper.config.SkinLoadUtil;
import com.seltatro.snake.helper.config.SnakeConfig;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.network.api.LoginApi;
import com.seltatro.snake.module.network.api.ProfileApi;
import com.seltatro.snake.module.user.UserCallback;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.UserSession;

import java.util.ArrayList;

/**
 * 1.加载配置
 * 2.加载皮肤
 * 3.登录
 * 4.拉取数据
 */
public class LoadingView extends FrameLayout implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Called after player data has loaded, on the main thread, 400ms after the profile or login
     * reply.
     */
    public interface Callback {
        void onComplete();
    }

    private View normalContainer;
    private TextView descriptionText;
    private NumberProgressBar progressBar;

    private View errorContainer;
    private ImageView retryButton, exitButton;
    private TextView errorText;

    /**
     * Bound to the main looper so progress ticks and the completion callback touch views on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SkinLoadUtil skinLoader;
    private Callback callback;
    private long startTime;

    /**
     * Shared by both loaders and reset to zero just before each skin load starts.
     */
    private int loadedCount;
    /**
     * Read at every animation tick; setting it true ends the tick chain at its next run.
     */
    private boolean progressDone = false;

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_loading, this);
        normalContainer = findViewById(R.id.loading_normal_container);
        descriptionText = findViewById(R.id.loading_description);
        progressBar = findViewById(R.id.loading_progress);

        errorContainer = findViewById(R.id.loading_error_container);
        retryButton = findViewById(R.id.loading_retry_bt);
        exitButton = findViewById(R.id.loading_exit_bt);
        errorText = findViewById(R.id.loading_error_tx);

        // Both buttons start with a transparent background; onFocusChange makes the focused one
        // opaque, which is how the selection is shown.
        retryButton.getBackground().setAlpha(0);
        retryButton.setOnFocusChangeListener(this);
        retryButton.setOnClickListener(this);
        exitButton.getBackground().setAlpha(0);
        exitButton.setOnFocusChangeListener(this);
        exitButton.setOnClickListener(this);

        skinLoader = new SkinLoadUtil();
    }

    public void loadConfig(final Callback callback) {
        this.callback = callback;
        normalContainer.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        descriptionText.setText("正在加载配置…");
        startProgress();

        ConfigManager.getInstance().loadAssets(getContext(), new ConfigLoader.ConfigListener() {
            @Override
            public void onSuccess(String msg, SnakeConfig snakeConfig) {
                // Stops the timed animation first, otherwise its ticks would keep overwriting the
                // count-based progress set below.
                stopProgress();
                descriptionText.setText("正在加载资源…");
                ArrayList<SkinConfig> items = ConfigManager.getInstance().getSkins();
                final int totalCount = skinLoader.countItems(items);
                loadedCount = 0;
                skinLoader.loadSkins(items, new ProgressCallback(totalCount));
            }

            @Override
            public void onError(String msg) {
                showError("");
            }

            class ProgressCallback implements SkinLoadUtil.LoadCallback {
                final int totalCount;

                ProgressCallback(int totalCount) {
                    this.totalCount = totalCount;
                }

                @Override
                public void onSuccess() {
                    loadedCount++;

                    // The 1f forces float division. Example: with totalCount 8, the third success
                    // gives 1f*3*100/8 = 37.5, cast to 37.
                    progressBar.setProgress((int) (1f * loadedCount * 100 / totalCount));
                    // Only when every counted item has reported success does the chain move on to
                    // player data.
                    if (loadedCount >= totalCount) {
                        Log.i("999", "------>initConfig end totalCount=" + totalCount);
                        descriptionText.setText("正在读取玩家数据…");
                        loadPlayerData();
                    }
                }

                @Override
                public void onFail() {
                    showError("");
                }
            }
        });
    }

    //加载config及相关资源、登录
    public void loadConfigAndResources(final Callback callback) {
        // Same pipeline as loadConfig with different status text and error helpers; the retry
        // button restarts through this method.
        this.callback = callback;
        normalContainer.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        descriptionText.setText("正在加载配置和资源…");
        startProgress();

        ConfigManager.getInstance().loadAssets(getContext(), new ConfigLoader.ConfigListener() {
            @Override
            public void onSuccess(String msg, SnakeConfig snakeConfig) {
                stopProgress();
                ArrayList<SkinConfig> items = ConfigManager.getInstance().getSkins();
                final int totalCount = skinLoader.countItems(items);
                loadedCount = 0;
                skinLoader.loadSkins(items, new ProgressCallback(totalCount));
            }

            @Override
            public void onError(String msg) {
                showConfigError();
            }

            class ProgressCallback implements SkinLoadUtil.LoadCallback {
                final int totalCount;

                ProgressCallback(int totalCount) {
                    this.totalCount = totalCount;
                }

                @Override
                public void onSuccess() {
                    loadedCount++;

                    progressBar.setProgress((int) (1f * loadedCount * 100 / totalCount));
                    if (loadedCount >= totalCount) {
                        Log.i("999", "------>initConfig end totalCount=" + totalCount);
                        descriptionText.setText("正在连接服务器…");
                        loadPlayerData();
                    }
                }

                @Override
                public void onFail() {
                    showConnectError();
                }
            }
        });
    }

    /**
     * Both error helpers pass the same text to showError; they stay separate so each stage has its
     * own hook.
     */
    private void showConfigError() {
        showError("");
    }

    private void showConnectError() {
        showError("");
    }

    /**
     * Restarts the timed animation for the network step. An empty uid means no session yet, so a
     * login is made; otherwise the profile is fetched. Either reply ends in onDataLoaded or in
     * showError with the server message.
     */
    private void loadPlayerData() {
        startProgress();
        if (TextUtils.isEmpty(UserSession.getUid())) {
            LoginApi.login(getContext(), new UserCallback() {
                @Override
                public void onUserLoaded(UserInfo user) {
                    onDataLoaded();
                }

                @Override
                public void onError(String msg) {
                    showError(msg);
                }
            });
        } else {
            ProfileApi.fetchProfile(new UserCallback() {
                @Override
                public void onUserLoaded(UserInfo user) {
                    onDataLoaded();
                }

                @Override
                public void onError(String msg) {
                    showError(msg);
                }
            });
        }
    }

    private void onDataLoaded() {
        // The final state is applied after 400ms; stopping the ticks before setting 100 keeps a
        // pending tick from lowering the bar again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopProgress();
                descriptionText.setText("读取玩家数据成功！");
                progressBar.setProgress(100);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }, 400);
    }

    /**
     * Hides the normal panel, shows the error panel and moves focus to retry so its background
     * turns opaque.
     */
    private void showError(String msg) {
        stopProgress();
        normalContainer.setVisibility(View.GONE);
        errorText.setText(msg);
        errorContainer.setVisibility(View.VISIBLE);
        retryButton.requestFocus();
    }

    /**
     * Records the start time and begins a tick chain that runs every 20ms until stopProgress is
     * called.
     */
    public void startProgress() {
        progressDone = false;
        startTime = System.currentTimeMillis();
        scheduleProgressTick();
    }

    public void stopProgress() {
        progressDone = true;
    }

    private void scheduleProgressTick() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!progressDone) {
                    // Eases toward 100 as 100*(1-e^(-t/1000)) with t the elapsed milliseconds: 63
                    // after one second, 86 after two, 95 after three; it never quite reaches 100.
                    progressBar.setProgress((int) (100 * (1 - Math.exp((startTime - System.currentTimeMillis()) / 1000.0))));
                    scheduleProgressTick();
                }
            }
        }, 20);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_retry_bt:
                // Clears the stop flag before restarting; the new callback casts the context to
                // LoadingActivity, so retry expects that host rather than reusing the first
                // callback.
                progressDone = false;
                loadConfigAndResources(new Callback() {
                    @Override
                    public void onComplete() {
                        ((LoadingActivity) getContext()).onLoadingComplete();
                    }
                });
                break;
            case R.id.loading_exit_bt:
                ((Activity) getContext()).finish();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Full opacity marks the focused button; alpha 0 hides the background again.
            v.getBackground().setAlpha(255);
        } else {
            v.getBackground().setAlpha(0);
        }
    }
}
