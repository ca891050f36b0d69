/*
 * Drives SnakeAi one frame at a time on hand-placed snakes and checks deaths, kill credit, growth
 * from wrecks, AI steering targets, boost cost and respawn. Every snake made by snake() joins the
 * shared list, and steer() rebuilds the shared CellGrid from all of them before each rules step,
 * so collisions see every body. The listener only counts game-over and kill-count callbacks, and
 * the tests read those counters after each step.
 */
package com.seltatro.snake.module.game.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seltatro.snake.helper.config.ConfigLoader;
import com.seltatro.snake.helper.config.SnakeConfig;
import com.seltatro.snake.module.game.SnakeSurfaceView;
import com.seltatro.snake.module.game.particle.EffectManager;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Collisions, growth, AI steering and respawn, one SnakeAi frame (or a few updates) at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class SnakeRulesTest {
    private final CellGrid grid = new CellGrid();
    private final EffectManager fx = new EffectManager(grid);
    private int gameOvers, kills;
    private final SnakeAi rules = new SnakeAi(grid, fx, new SnakeSurfaceView.GameListener() {
        public void onFpsChanged(float fps) {
        }

        public void onGameOver() {
            gameOvers++;
        }

        public void onPlayerChanged(Snake player) {
        }

        public void onKillCountChanged() {
            kills++;
        }

        public void onRankChanged(ArrayList<Snake> entities) {
        }
    });
    private final ArrayList<Snake> all = new ArrayList<>();

    @Before
    public void config() {
        ConfigManager.getInstance().loadAssets(RuntimeEnvironment.getApplication(), new ConfigLoader.ConfigListener() {
            public void onSuccess(String content, SnakeConfig config) {
            }

            public void onError(String msg) {
            }
        });
        UserSession.setCurrentUser(new UserInfo());
    }

    /** A snake whose head is at (x, y), its body stretched toward +x. */
    private Snake snake(boolean ai, float x, float y, int length) {
        Snake s = SnakeFactory.createPlayer("s", length, null);
        s.body.setSegments(SnakeFactory.createBody(s, x, y, length));
        // Set after creation; a snake with this flag false acts as the player, so its death fires
        // onGameOver instead of crediting a kill, as the first two tests show.
        s.ai = ai;
        all.add(s);
        return s;
    }

    /** One frame of the rules for the given snake, with every snake in the grid. */
    private void steer(Snake s) {
        // Order matters: clear the counts, add every registered snake's segments, attach the
        // effect buffers, then run the rules, so the steered snake meets only current positions.
        grid.resetCounts();
        for (Snake other : all) other.body.forEachSegment(grid);
        fx.attachBuffers();
        rules.steer(s);
    }

    @Test
    public void aHeadOnABodyDiesUnlessInvincibleAndTheOwnerGetsTheKill() {
        Snake player = snake(false, 0, 0, 10);
        // Head at x=0.2 lies on the player's body, which runs from x=0 toward +x, so only the
        // invincible frames keep it alive on the first step.
        Snake ai = snake(true, 0.2f, 0, 5);
        ai.state.invincibleFrames = 3;
        steer(ai);
        assertTrue(ai.state.alive);

        ai.state.invincibleFrames = 0;
        steer(ai);
        assertFalse(ai.state.alive);
        assertFalse(ai.state.active);
        assertEquals(1, player.state.getKillCount());
        assertEquals(1, kills);

        // its body became wrecks; eating one grows the player by a unit
        fx.addWreck(player.body.getHead().centerX, 0);
        steer(player);
        assertEquals(11, player.getLength());
        assertEquals(0, gameOvers);
    }

    @Test
    public void thePlayerDiesOnABodyOrAWallAndTheGameEnds() {
        Snake player = snake(false, 0.2f, 0, 5);
        Snake ai = snake(true, 0, 0, 10);
        steer(player);
        assertFalse(player.state.alive);
        assertEquals(1, gameOvers);
        // A player dying on an AI body gives the AI no kill and fires no kill callback.
        assertEquals(0, ai.state.getKillCount() + kills);
        assertTrue(ai.state.alive);

        // A head only 0.01 inside minX already counts as a wall hit.
        Snake walled = snake(false, SnakeAi.minX + 0.01f, 0, 5);
        steer(walled);
        assertFalse(walled.state.alive);
        assertEquals(2, gameOvers);
    }

    @Test
    public void aiTurnsFromWallsAndThreatsAndTowardWrecks() {
        Snake nearWall = snake(true, SnakeAi.minX + 0.1f, 0, 5);
        // Heading PI points at the near wall; the rules set the target to 0, away from it.
        nearWall.heading.angle = nearWall.heading.targetAngle = (float) Math.PI;
        steer(nearWall);
        assertEquals(0, nearWall.heading.targetAngle, 1e-6);

        Snake hungry = snake(true, 0, 2, 5);
        // The wreck is 0.08 right of and 0.08 above the head, so atan2(0.08, 0.08) gives the
        // expected target of PI/4.
        fx.addWreck(0.08f, 2.08f);
        steer(hungry);
        assertEquals(Math.PI / 4, hungry.heading.targetAngle, 0.01);

        snake(false, 0, -2, 10);
        // Head sits 0.08 above the player's body at y=-2; a target sine above 0.5 means a heading
        // between 30 and 150 degrees, pointing up and away.
        Snake wary = snake(true, 0.1f, -1.92f, 5);
        steer(wary);
        assertTrue(wary.state.alive);
        assertTrue(Math.sin(wary.heading.targetAngle) > 0.5); // away from the body below
    }

    @Test
    public void boostMovesTwiceAsFastAndCostsLengthLeftAsAWreck() {
        Snake s = snake(false, 0, 0, 6);
        s.startBoost();
        s.update(fx);
        // Expected head x after one boosted update is 2*6*2/1080, about 0.0222, checked to within
        // 1e-4.
        assertEquals(2 * 6 * 2f / 1080, s.body.getHead().centerX, 1e-4);
        for (int i = 1; i < 36; i++) s.update(fx);
        assertEquals(5, s.getLength());
        assertEquals(1, s.state.speed);
        fx.attachBuffers();
        int wrecks = 0;
        // Wrecks are counted only after attachBuffers, as in steer(); exactly one is left by the
        // lost unit.
        for (CellBucket cell : grid.cells) wrecks += cell.wreckCount;
        assertEquals(1, wrecks);
        s.startBoost();
        assertEquals(1, s.state.speed);
    }

    @Test
    public void aDeadAiSnakeComesBackAliveAndInvincible() throws Exception {
        Snake player = snake(false, 0, 0, 5);
        SnakeManager world = new SnakeManager(player, RuntimeEnvironment.getApplication());
        Snake ai = world.snakes.get(0);
        ai.die();
        // Respawn waits on elapsed time, so each pass sleeps 1 ms, and the loop gives up after
        // 2000 passes, leaving the asserts to report a failed respawn.
        for (int i = 0; i < 2000 && !ai.state.active; i++) {
            world.updateSpawns(player);
            Thread.sleep(1);
        }
        assertTrue(ai.state.alive);
        assertEquals(60, ai.state.invincibleFrames);
        float x = ai.body.getHead().centerX;
        assertTrue(x > SnakeAi.minX && x < SnakeAi.maxX);
    }
}
