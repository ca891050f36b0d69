/*
 * Runs whole rounds of the snake game the way Home starts them and steers them with key events.
 * startRound logs in, loads config, takes a play on the game server and launches GameActivity. It
 * then calls the renderer's surface callbacks by hand, and frames draws frames on the test thread.
 * crash drives the round to its end and waits for the game-over view. The tests then check the
 * server's score and energy, revive and the menu-key restart, the release of the music, and the
 * end of a timed round.
 */
package com.seltatro.snake.module.game;

import static com.seltatro.snake.rtv.RTVHelperTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.R;
import com.seltatro.snake.activity.BaseActivity;
import com.seltatro.snake.activity.GameActivity;
import com.seltatro.snake.helper.config.ConfigLoader;
import com.seltatro.snake.helper.config.SnakeConfig;
import com.seltatro.snake.module.game.ai.BodySegment;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.rtv.RTVHelper;
import com.seltatro.standin.GameServer;
import com.seltatro.standin.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A round as Home starts it: logged in, config loaded, play taken, game type set, GameActivity launched. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class GameRoundTest {
    private GameActivity activity;
    private SnakeSurfaceView view;

    /**
     * When the result is null the error is stored instead, so the wait ends on either outcome.
     */
    private Object call(java.util.function.Consumer<ResultCallback> job) {
        AtomicReference<Object> got = new AtomicReference<>();
        job.accept(new ResultCallback() {
            @Override
            public <T> void complete(T r, Exception e) {
                got.set(r == null ? e : r);
            }
        });
        waitFor(() -> got.get() != null);
        return got.get();
    }

    /** Home's path to a round of the given type, then the GL thread's first calls. */
    private void startRound(int gameType) {
        GameServer.start();
        GameServer.users.clear();
        // A plain activity is enough as the host the login needs.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ConfigManager.getInstance().loadAssets(RuntimeEnvironment.getApplication(), new ConfigLoader.ConfigListener() {
            public void onSuccess(String content, SnakeConfig config) {
            }

            public void onError(String msg) {
                // A config that fails to load fails the test at once.
                throw new AssertionError(msg);
            }
        });
        call(cb -> RTVHelper.getInstance().login(host, cb));
        UserSession.updateFromJson((JSONObject) call(cb -> RTVHelper.getInstance().fetchUser(cb)));
        // Timed rounds take a "limited" play, and every other type takes an "unlimited" one.
        call(cb -> RTVHelper.getInstance().startPlay(gameType == GameMode.MODE_TIMED ? "limited" : "unlimited", cb));
        GameMode.setGameType(gameType);
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        view = activity.getSnakeSurfaceView();
        // The surface callbacks are called directly with a 1920 × 1080 surface, and this must
        // happen before any frame is drawn.
        view.renderer.onSurfaceCreated(null, null);
        view.renderer.onSurfaceChanged(null, 1920, 1080);
    }

    private void frames(int n) {
        // The loop stops once the round is over, so frames(2000) is an upper bound, not a fixed
        // count.
        for (int i = 0; i < n && !view.isGameOver(); i++) {
            view.renderer.onDrawFrame(null);
        }
    }

    /** Turns down toward the bottom wall and runs until the round ends (there, or on a snake on the way). */
    private void crash() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Eighteen held frames is the same turn length the steering test measures as about a
        // quarter turn.
        frames(18);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
        frames(2000);
        assertTrue(view.isGameOver());
        waitFor(() -> activity.findViewById(R.id.snake_game_over_view).getVisibility() == View.VISIBLE);
    }

    private void key(int action, int code) {
        activity.dispatchKeyEvent(new KeyEvent(action, code));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePlayerMovesWhereTheKeysSteer() {
        startRound(GameMode.MODE_ENDLESS);
        BodySegment start = view.player.body.getHead();
        float x0 = start.centerX, y0 = start.centerY;
        frames(10);
        // With no key held the head moves straight to the right: y stays fixed while x grows.
        assertEquals(y0, view.player.body.getHead().centerY, 1e-4);
        assertTrue(view.player.body.getHead().centerX > x0);

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT); // turns left: counter-clockwise, upward
        frames(18);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
        float y1 = view.player.body.getHead().centerY;
        frames(20);
        assertTrue(view.player.body.getHead().centerY > y1 + 0.1f);
        // Holding left for 18 frames turns the snake by about a quarter turn, to within 0.2 rad of
        // π/2.
        assertEquals(Math.PI / 2, view.player.heading.angle, 0.2);
        // the camera stays on the head
        assertEquals(view.player.body.getHead().centerY, view.cameraY, 1e-3);
    }

    @Test
    public void aCollisionEndsTheRoundAndTheServerKeepsTheScoreShown() {
        startRound(GameMode.MODE_ENDLESS);
        crash();
        // The length is read after the round ended, and both the game-over view and the server
        // must show this value.
        int length = view.player.getLength();

        GameServer.User user = GameServer.users.values().iterator().next();
        // The score reaches the server asynchronously, so the test waits for it before comparing.
        waitFor(() -> user.score("unlimited") > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.snake_game_over_view).getVisibility());
        assertEquals("" + length, text(R.id.game_over_view_length));
        assertEquals(user.score("unlimited"), Integer.parseInt(text(R.id.game_over_view_length)));
        assertEquals("" + view.player.state.getKillCount(), text(R.id.game_over_view_kill));
        // The player is still dead after one more frame past game over.
        view.renderer.onDrawFrame(null);
        assertFalse(view.player.state.alive);
    }

    @Test
    public void reviveKeepsTheLengthAndMenuRestartsAFreshRound() {
        startRound(GameMode.MODE_ENDLESS);
        // Three appended segments give a length of at least 8, against the 5 of a fresh round.
        // That lets the test tell a kept length from a reset.
        for (int i = 0; i < 3; i++) view.player.body.appendSegments();
        crash();
        int length = view.player.getLength();
        activity.findViewById(R.id.game_over_revive_bt).performClick();
        view.renderer.onDrawFrame(null);
        assertFalse(view.isGameOver());
        assertTrue(view.player.state.alive);
        assertEquals(length, view.player.getLength());
        assertTrue(length >= 8);
        assertEquals(View.GONE, activity.findViewById(R.id.snake_game_over_view).getVisibility());

        crash();
        GameServer.User user = GameServer.users.values().iterator().next();
        int energy = user.energy();
        // Menu after game over starts a new round. The length returns to 5, and the server's
        // energy drops by one play, SEC_PER_ENERGY, within 2.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        waitFor(() -> activity.findViewById(R.id.snake_game_over_view).getVisibility() == View.GONE);
        view.renderer.onDrawFrame(null);
        assertTrue(view.player.state.alive);
        assertEquals(5, view.player.getLength());
        assertEquals(energy - GameServer.SEC_PER_ENERGY, user.energy(), 2);
    }

    @Test
    public void theRoundsMusicIsReleasedWhenTheRoundEnds() {
        List<MediaPlayer> players = new ArrayList<>();
        // A media info provider for every source lets the shadow players prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());   // the device plays the music
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        startRound(GameMode.MODE_ENDLESS);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        crash();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void menuRestartsAgainAfterAPlayRequestThatFailed() {
        startRound(GameMode.MODE_ENDLESS);
        crash();
        GameServer.User user = GameServer.users.values().iterator().next();
        waitFor(() -> user.score("unlimited") > 0);
        // With this route removed the game server gives no answer, so the first menu restart
        // fails.
        StandIn.server().removeContext("/games/hptcs/"); // the game server does not answer
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        // Waits for the no-response flag to read false before the route comes back.
        waitFor(() -> !view.gameInfoView.gameOverView.getNoResponseFlag());
        // Starting the game server again restores the route, so the second menu press restarts the
        // round.
        GameServer.start();
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        waitFor(() -> activity.findViewById(R.id.snake_game_over_view).getVisibility() == View.GONE);
    }

    @Test
    public void timedModeEndsAtZero() {
        startRound(GameMode.MODE_TIMED);
        frames(5);
        // Setting the remaining time to 1 lets the countdown reach zero almost at once.
        view.remainTime = 1;
        waitFor(view::isGameOver);
        // The timer's text view must reach 00:00 when the round ends.
        waitFor(() -> "00:00".equals(text(R.id.snake_fps_tx)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.snake_game_over_view).getVisibility());
        view.renderer.onDrawFrame(null);
        assertFalse(view.player.state.alive);
    }
}
