/*
 * Hosts a running snake round. It wires the surface view to the roulette and info views, places
 * the roulette and boost button for left- or right-handed play from a stored preference, and turns
 * key, joystick-axis and touch input into heading changes or boost calls on the surface view.
 * Static counters and flags are shared across the process and are reset by resetGameState, which
 * restartGame calls before restarting the view. Lifecycle callbacks pause and resume the
 * countdown, background music and analytics page timing. A static instance reference is non-null
 * only between onResume and onPause.
 */
package com.seltatro.snake.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.R;
import com.seltatro.snake.helper.dialog.DialogUtil;
import com.seltatro.snake.helper.prefs.PreferenceManager;
import com.seltatro.snake.helper.util.SoundManager;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.module.game.GameInfoView;
import com.seltatro.snake.module.game.GameMode;
import com.seltatro.snake.module.game.RouletteView;
import com.seltatro.snake.module.game.SnakeSurfaceView;
import com.seltatro.snake.module.game.util.DisplayUtil;
import com.seltatro.snake.rtv.RTVHelper;

import org.json.JSONObject;

public class GameActivity extends BaseActivity {

    /**
     * Set in onResume and cleared in onPause, so getInstance returns null whenever this activity
     * is not in the foreground.
     */
    private static GameActivity instance;
    SnakeSurfaceView snakeSurfaceView;
    GameInfoView gameInfoView;
    RouletteView rouletteView;
    ImageView speedUpButton;
    /**
     * Lets onResume skip restarting the countdown on the resume that directly follows onCreate;
     * only later resumes come after an onPause that cancelled it.
     */
    private boolean firstResume = true;
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always takes the toast branch, since now minus 0 is far above 2000 ms.
     */
    private long lastBackPressTime = 0;

    /**
     * Counts boost presses made with keys in onKeyDown; touches on the boost button do not add to
     * it.
     */
    public static int buttonPresses;

    /**
     * Counts fast-turn toggles from the sensitivity keys, including presses made while no player
     * exists.
     */
    public static int sensitivityChanges;
    /**
     * Set when the class loads and again by each resetGameState, so it marks the start of the
     * current round.
     */
    public static long startTimeMillis = System.currentTimeMillis();

    /**
     * True only when the stored "first_game" value read on the first creation in this process was
     * 0.
     */
    public static boolean firstGame = false;
    /**
     * -1 means the preference has not been read yet, so it is read and written at most once per
     * process.
     */
    private static int firstGameFlag = -1;

    /**
     * Set by onStop and cleared only by resetGameState, so it stays true after the activity has
     * been stopped until a restart.
     */
    public static boolean stopped;

    /**
     * Snapshot taken at reset time of whether the current user's freePlay count is above zero.
     */
    public static boolean isFreePlay;

    /**
     * Requires UserSession.getCurrentUser() to return a user. For example, freePlay 2 gives
     * isFreePlay true, while freePlay 0 gives false.
     */
    public static void resetGameState() {
        GameActivity.buttonPresses = 0;
        GameActivity.sensitivityChanges = 0;
        GameActivity.startTimeMillis = System.currentTimeMillis();
        GameActivity.stopped = false;
        GameActivity.isFreePlay = UserSession.getCurrentUser().freePlay > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        snakeSurfaceView = (SnakeSurfaceView) findViewById(R.id.main_snake_surface_view);
        gameInfoView = (GameInfoView) findViewById(R.id.main_snake_game_info_view);
        rouletteView = (RouletteView) findViewById(R.id.main_roulette_view);
        speedUpButton = (ImageView) findViewById(R.id.main_speedup_bt);

        snakeSurfaceView.setRouletteView(rouletteView);
        snakeSurfaceView.setGameInfoView(gameInfoView);

        // This bottom-only placement is replaced below by one of the handed layouts, which also
        // picks the horizontal side.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RouletteView.width, RouletteView.height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rouletteView.setLayoutParams(layoutParams);
        setupSpeedUpButton();
        // Each new activity starts with the full timed-mode duration; onPause later stores what
        // remains through saveRemainTime.
        GameMode.setRemainTime(GameMode.TIMED_SECONDS);
        firstResume = true;
        if (firstGameFlag == -1) {
            firstGameFlag = PreferenceManager.getInstance().getInt("first_game", 0);
            // The stored value is set to 1 right after it is read, so later reads of it find 1 and
            // firstGame stays false.
            PreferenceManager.getInstance().putInt("first_game", 1);
            firstGame = firstGameFlag == 0;
        }
        Log.i("999", "------->GameActivity onCreate firstGame=" + firstGame);

        // The preference defaults to true, so the left-hand layout is used when nothing is stored.
        if (PreferenceManager.getInstance().getBoolean("is_operate_left", true)) {
            applyLeftHandLayout();
        } else {
            applyRightHandLayout();
        }
    }

    /**
     * Puts the roulette at the bottom right and the 80 dp boost button at the bottom left, inset
     * 40 dp. originX is set to where the roulette starts on screen plus padding; for example, 1920
     * - 400 + 20 = 1540.
     */
    private void applyRightHandLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RouletteView.width, RouletteView.height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rouletteView.setLayoutParams(layoutParams);
        rouletteView.originX = DisplayUtil.getScreenWidth() - RouletteView.width + RouletteView.padding;
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(80.0F),
                DisplayUtil.dpToPx(80.0F));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonParams.leftMargin = DisplayUtil.dpToPx(40.0F);
        buttonParams.bottomMargin = DisplayUtil.dpToPx(40.0F);
        speedUpButton.setLayoutParams(buttonParams);
    }

    /**
     * Mirror of the right-hand layout: the roulette sits bottom left with originX equal to
     * padding, and the boost button sits bottom right with a 40 dp inset.
     */
    private void applyLeftHandLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RouletteView.width, RouletteView.height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rouletteView.setLayoutParams(layoutParams);
        rouletteView.originX = RouletteView.padding;
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(80.0F),
                DisplayUtil.dpToPx(80.0F));
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.rightMargin = DisplayUtil.dpToPx(40.0F);
        buttonParams.bottomMargin = DisplayUtil.dpToPx(40.0F);
        speedUpButton.setLayoutParams(buttonParams);
    }

    /**
     * The context is cast to Activity to apply the fade transition, so a context that is not an
     * Activity throws ClassCastException.
     */
    public static void startGame(Context context) {
        Intent intent = new Intent(context, GameActivity.class);
        context.startActivity(intent);
        ((Activity) (context)).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Arms a one-shot RTC alarm that launches this activity about 1000 ms later. NEW_TASK lets the
     * launch start outside an activity task, and CLEAR_TOP brings an existing instance to the top.
     * RTC alarms do not wake the device.
     */
    public static void scheduleRelaunch(Context context) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
    }

    // While playing, up/down go straight to the game key handlers instead of focus navigation
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean consumed;
        // These keys skip super.dispatchKeyEvent, so views never see up or down during play.
        // Joystick-sourced ones still end in the isPad break branches of the key handlers.
        if (!snakeSurfaceView.isGameOver() && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                this.onKeyDown(event.getKeyCode(), event);
            } else {
                this.onKeyUp(event.getKeyCode(), event);
            }
            consumed = true;
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        Log.d("test", "onGenericMotionEvent: " + event.toString() + ", source: " + event.getSource());
        if (snakeSurfaceView != null && snakeSurfaceView.player != null) {
            // Each axis falls back separately to the next control whose value has magnitude of at
            // least 0.0001: hat, then stick X, then Z. So x and y can come from different
            // controls.
            float x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
            if (Math.abs(x) < 0.0001F) {
                x = event.getAxisValue(MotionEvent.AXIS_X);
            }
            if (Math.abs(x) < 0.0001F) {
                x = event.getAxisValue(MotionEvent.AXIS_Z);
            }

            // Y is negated because the axis values grow downward while atan2 treats positive y as
            // up. For example, a raw Y of -1 (pushed up) gives y = 1.
            float y = event.getAxisValue(MotionEvent.AXIS_HAT_Y) * -1;
            if (Math.abs(y) < 0.0001F) {
                y = event.getAxisValue(MotionEvent.AXIS_Y) * -1;
            }
            if (Math.abs(y) < 0.0001F) {
                y = event.getAxisValue(MotionEvent.AXIS_RZ) * -1;
            }

            // Deflection of 0.2 or less counts as released: the target angle is set to the current
            // angle, so the snake stops turning instead of snapping to a drift direction.
            if (Math.sqrt(x * x + y * y) > 0.2) {
                double angle = Math.atan2(y, x);
                // Keeps the target in the range 0 to 2π. For example, x 0 and y -1 give atan2 =
                // -π/2, which becomes 3π/2.
                if (angle < 0) angle += 2 * Math.PI;
                snakeSurfaceView.player.heading.targetAngle = (float) (angle);
            } else {
                snakeSurfaceView.player.heading.targetAngle = snakeSurfaceView.player.heading.angle;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("test", "onKeyDown: " + keyCode + ", source: " + event.getSource());
        boolean result = true;
        // True only when the source includes every bit of the joystick class. Such devices steer
        // through the hat and stick axes read in onGenericMotionEvent, so their d-pad keys are
        // consumed without effect below.
        boolean isPad = (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK;
        if (snakeSurfaceView.isGameOver()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BUTTON_Y:
                    snakeSurfaceView.gameInfoView.gameOverView.onViewSelected(R.id.game_over_view_restart);
                    break;
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_ESCAPE:
                    snakeSurfaceView.gameInfoView.gameOverView.onViewSelected(R.id.game_over_view_back);
                    break;
                case KeyEvent.KEYCODE_BUTTON_A:
                    // Clicks whichever view currently holds window focus, letting a pad press the
                    // game-over button it has navigated to.
                    getWindow().getDecorView().findFocus().callOnClick();
                    break;
                default:
                    result = super.onKeyDown(keyCode, event);
            }
        } else {
            // D-pad keys from a joystick source are consumed without effect; the others fall through
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isPad) {
                        break;
                    }
                case KeyEvent.KEYCODE_A:
                case KeyEvent.KEYCODE_BUTTON_L1:
                    if (snakeSurfaceView != null && snakeSurfaceView.player != null) {
                        snakeSurfaceView.player.heading.turningLeft = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isPad) {
                        break;
                    }
                case KeyEvent.KEYCODE_D:
                case KeyEvent.KEYCODE_BUTTON_R1:
                    if (snakeSurfaceView != null && snakeSurfaceView.player != null) {
                        snakeSurfaceView.player.heading.turningRight = true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (isPad) {
                        break;
                    }
                case KeyEvent.KEYCODE_S:
                case KeyEvent.KEYCODE_BUTTON_X:
                case KeyEvent.KEYCODE_BUTTON_R2:
                    if (snakeSurfaceView != null && snakeSurfaceView.player != null) {
                        // Toggles on press only, which is why onKeyUp has no case for these keys.
                        // Each branch shows a toast for the new setting.
                        if (snakeSurfaceView.player.heading.fastTurn) {
                            snakeSurfaceView.player.heading.fastTurn = false;
                            Toast.makeText(this, "转向低灵敏度", Toast.LENGTH_SHORT).show();
                        } else {
                            snakeSurfaceView.player.heading.fastTurn = true;
                            Toast.makeText(this, "转向高灵敏度", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Counted even when no player exists.
                    sensitivityChanges++;
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (isPad) {
                        break;
                    }
                case KeyEvent.KEYCODE_W:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_BUTTON_L2:
                    if (snakeSurfaceView != null && snakeSurfaceView.player != null) {
                        // Boost lasts until the matching key-up calls stopBoost. The press is
                        // counted even if no player exists.
                        snakeSurfaceView.startBoost();
                    }
                    buttonPresses++;
                    break;
                default:
                    result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown by clearing the turning flags and stopping the boost on release; the
        // sensitivity keys go to default handling. After game over, every key goes to the default
        // handler.
        Log.d("test", "onKeyUp: " + keyCode + ", source: " + event.getSource());
        boolean result = true;
        boolean isPad = (event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK;
        if (snakeSurfaceView.isGameOver()) {
            result = super.onKeyUp(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (isPad) {
                        break;
                    }
                case KeyEvent.KEYCODE_A:
                case KeyEvent.KEYCODE_BUTTON_L1:
                    if (snakeSurfaceView != null && snakeSurfaceView.player != null) {
                        snakeSurfaceView.player.heading.turningLeft = false;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isPad) {
                        break;
                    }
                case KeyEvent.KEYCODE_D:
                case KeyEvent.KEYCODE_BUTTON_R1:
                    if (snakeSurfaceView != null && snakeSurfaceView.player != null) {
                        snakeSurfaceView.player.heading.turningRight = false;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (isPad) {
                        break;
                    }
                case KeyEvent.KEYCODE_W:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_BUTTON_L2:
                    if (snakeSurfaceView != null && snakeSurfaceView.player != null) {
                        snakeSurfaceView.stopBoost();
                    }
                    break;
                default:
                    result = super.onKeyUp(keyCode, event);
            }
        }
        return result;
    }

    /**
     * A press starts the boost, and release or cancel stops it. Cancel matters because otherwise a
     * gesture taken away by the system would leave the boost running. Returning true consumes
     * every event, so the button gets no click handling.
     */
    private void setupSpeedUpButton(){
        speedUpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        snakeSurfaceView.startBoost();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        snakeSurfaceView.stopBoost();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("999", "---->GameActivity onConfigurationChanged newConfig=" + newConfig);
    }

    @Override
    protected void onResume() {
        // The page name includes the game type and must match the name used by onPageEnd in
        // onPause.
        MobclickAgent.onPageStart("GameActivity" + GameMode.getGameType());
        super.onResume();
        Log.i("999", "------->GameActivity onResume");
        if (firstResume) {
            firstResume = false;
        } else {
            snakeSurfaceView.restartCountdown();
        }
        // Music resumes only while a round is in progress, so a game-over screen stays silent
        // after returning.
        if (!snakeSurfaceView.isGameOver())
            SoundManager.getInstance().playBgMusic();
        instance = this;
    }

    @Override
    protected void onPause() {
        // The countdown is cancelled before the remaining time is saved, so the stored value is
        // the one at the moment of pausing.
        instance = null;
        MobclickAgent.onPageEnd("GameActivity" + GameMode.getGameType());
        super.onPause();
        snakeSurfaceView.cancelCountdown();
        snakeSurfaceView.saveRemainTime();
        SoundManager.getInstance().pauseBgMusic();
        DialogUtil.hideOverlay();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * Game-over views are refreshed and the static counters reset before the surface view
     * restarts, so the new round starts with zeroed counts and a fresh start time.
     */
    public void restartGame() {
        GameActivity.this.resetGameOverViews();
        resetGameState();
        snakeSurfaceView.restartGame();
    }

    public void reviveGame() {
        snakeSurfaceView.reviveGame();
    }

    @Override
    public void onBackPressed() {
        // A second press more than 2000 ms after the last toast shows the toast again; otherwise
        // it exits. For example, presses at 10000 and 11500 give 1500, which exits, while 12500
        // gives 2500, which toasts again. Exactly 2000 ms also exits.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastBackPressTime) > 2000) {
            Toast.makeText(this, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
            lastBackPressTime = currentTime;
            // Each toast also refreshes the user from the remote helper. A result whose string
            // form is "false" or "null" is ignored; anything else is cast to JSONObject.
            RTVHelper.getInstance().fetchUser(new ResultCallback() {
                @Override
                public <T> void complete(T resultMap, Exception e) {
                    Log.d("DialogUtil", "user " + resultMap);
                    if ("false".equals(String.valueOf(resultMap)) || "null".equals(String.valueOf(resultMap)))
                        return;
                    UserSession.updateFromJson((JSONObject) resultMap);
                }
            });
        } else {
            exitGame();
        }
    }

    public void exitGame() {
        GameActivity.this.finish();
        // Applied right after finish so the closing uses the fade animations.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Refreshes the energy display and the player's own rank entry on the game-over info view.
     */
    public void resetGameOverViews() {
        this.snakeSurfaceView.gameInfoView.updateEnergy();
        this.snakeSurfaceView.gameInfoView.gameRankView.refreshMyInfo();
    }

    public static GameActivity getInstance() {
        return instance;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public SnakeSurfaceView getSnakeSurfaceView() {
        return snakeSurfaceView;
    }
}
