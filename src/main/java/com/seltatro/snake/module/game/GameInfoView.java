/*
 * A heads-up panel, laid out in a LinearLayout, that shows the player's length, kill count,
 * energy, a shared timer or fps line, a rank list and a game-over panel. Each public update method
 * wraps its value in a small Runnable and hands it to post(), so the TextViews and child panels
 * change only on the UI thread's queue. This lets the game's GL and timer threads call these
 * methods directly. updateEnergy, hide and isShown are the exceptions: they run on the caller's
 * thread.
 */
package com.seltatro.snake.module.game;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltatro.snake.R;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.module.game.ai.Snake;
import com.seltatro.snake.module.game.util.FloatFormatter;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.ui.GameOverView;
import com.seltatro.snake.ui.GameRankView;

import java.util.ArrayList;

public class GameInfoView extends LinearLayout {

    private TextView lengthText;
    private TextView killText;
    private TextView energyText;
    private TextView fpsText;
    /**
     * These two panels are public so the surface view can reach them: it loads and refreshes the
     * rank and clears the game-over panel's no-response flag.
     */
    public GameRankView gameRankView;
    public GameOverView gameOverView;

    private Context context;

    public GameInfoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public GameInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById calls that follow can find them.
        LayoutInflater.from(context).inflate(R.layout.game_info_view, this);
        lengthText = (TextView) findViewById(R.id.snake_length_tx);
        killText = (TextView) findViewById(R.id.snake_kill_tx);
        energyText = (TextView) findViewById(R.id.snake_energy_tx);
        fpsText = (TextView) findViewById(R.id.snake_fps_tx);
        gameRankView = (GameRankView) findViewById(R.id.snake_game_rank_view);
        gameOverView = (GameOverView) findViewById(R.id.snake_game_over_view);
        // Energy is filled in straight away at construction, and is not posted like the other
        // labels.
        updateEnergy();
    }

    /**
     * The Runnable takes (kills, length, gameType), the order of GameOverView.showResult, so the
     * arguments are reordered here before posting.
     */
    public void showGameOver(int gameType, int length, int kills) {
        post(new GameOverShower(kills, length, gameType));
    }

    public void updateLength(final int len) {
        post(new LengthUpdater(len));
    }

    public void updateKills(int kills) {
        post(new KillCountUpdater(kills));
    }

    public void updateFps(float fps) {
        Log.i("999","----->doFPSRefresh fps="+fps);
        post(new FpsUpdater(fps));
    }

    class GameOverShower implements Runnable {
        /**
         * The fields are declared in a different order from the constructor parameters. The
         * constructor assigns them by name, so the order of declaration has no effect.
         */
        final int length, kills, gameType;

        GameOverShower(int kills, int length, int gameType) {
            this.length = length;
            this.kills = kills;
            this.gameType = gameType;
        }

        @Override
        public void run() {
            // The result is filled in before the panel becomes visible, and then it asks for
            // back-key focus.
            gameOverView.showResult(kills, length, gameType);
            gameOverView.setVisibility(View.VISIBLE);
            gameOverView.requestBackFocus();
        }
    }

    class LengthUpdater implements Runnable {
        final int len;

        LengthUpdater(int len) {
            this.len = len;
        }

        @Override
        public void run() {
            lengthText.setText("长度：" + len);
        }
    }

    class KillCountUpdater implements Runnable {
        final int kills;

        KillCountUpdater(int kills) {
            this.kills = kills;
        }

        @Override
        public void run() {
            killText.setText("击杀：" + kills);
        }
    }

    class FpsUpdater implements Runnable {
        final float fps;

        FpsUpdater(float fps) {
            this.fps = fps;
        }

        @Override
        public void run() {
            // This label is also written by FpsTextUpdater, which carries the countdown text.
            // Whichever Runnable runs last decides what the label shows.
            fpsText.setText("fps:" + FloatFormatter.format(fps, 2));
        }
    }

    public void updateEnergy() {
        // Any positive freePlay shows the infinity sign and ignores the energy count.
        if (UserSession.getCurrentUser().freePlay > 0) {
            energyText.setText("体力：∞");
        } else {
            // The user's stored energy is divided by the seconds-per-energy setting and shown as a
            // "current/max" pair against the configured maximum.
            energyText.setText("体力：" + UserSession.getCurrentUser().energy / ConfigManager.getInstance().getSecPerEnergy()
                    + "/" + ConfigManager.getInstance().getMaxEnergy());
        }
    }

    public void setFpsText(String text) {
        post(new FpsTextUpdater(text));
    }

    public void updateRank(ArrayList<Snake> entities) {
        post(new RankUpdater(entities));
    }

    public boolean isGameOverShown() {
        return gameOverView.isShown();
    }

    /**
     * This calls hide directly instead of posting it, so it runs on the caller's thread.
     */
    public void resetGameOver() {
        gameOverView.hide();
    }

    class FpsTextUpdater implements Runnable {
        final String text;

        FpsTextUpdater(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            fpsText.setText(text);
        }
    }

    class RankUpdater implements Runnable {
        /**
         * Only the list reference is stored. The rank view reads the list's contents when the
         * Runnable runs, not when it was posted.
         */
        final ArrayList<Snake> entities;

        RankUpdater(ArrayList<Snake> entities) {
            this.entities = entities;
        }

        @Override
        public void run() {
            gameRankView.updateRank(entities);
        }
    }
}
