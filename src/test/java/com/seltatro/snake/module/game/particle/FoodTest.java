/*
 * Checks, in one rules step, that the player eats every pellet touching its head, growing one unit
 * per five pellets with one onPlayerChanged call per pellet. It then checks that an eaten pellet
 * is placed again inside the field after a few draws.
 */
package com.seltatro.snake.module.game.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seltatro.snake.helper.config.ConfigLoader;
import com.seltatro.snake.helper.config.SnakeConfig;
import com.seltatro.snake.module.game.SnakeSurfaceView;
import com.seltatro.snake.module.game.ai.CellGrid;
import com.seltatro.snake.module.game.ai.Snake;
import com.seltatro.snake.module.game.ai.SnakeAi;
import com.seltatro.snake.module.game.ai.SnakeFactory;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.user.UserInfo;
import com.seltatro.snake.module.user.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Pellets: eaten at the head, five make a unit of length, and an eaten one comes back elsewhere. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class FoodTest {
    @Test
    public void fivePelletsGrowOneUnitAndEatenPelletsAreReplaced() {
        ConfigManager.getInstance().loadAssets(RuntimeEnvironment.getApplication(), new ConfigLoader.ConfigListener() {
            public void onSuccess(String content, SnakeConfig config) {
            }

            public void onError(String msg) {
            }
        });
        UserSession.setCurrentUser(new UserInfo());
        CellGrid grid = new CellGrid();
        EffectManager fx = new EffectManager(grid);
        NodeField field = new NodeField();
        // Collects every onPlayerChanged call so the number of pellets eaten can be counted.
        final ArrayList<Snake> changed = new ArrayList<>();
        SnakeAi rules = new SnakeAi(grid, fx, new SnakeSurfaceView.GameListener() {
            public void onFpsChanged(float fps) {
            }

            public void onGameOver() {
            }

            public void onPlayerChanged(Snake player) {
                changed.add(player);
            }

            public void onKillCountChanged() {
            }

            public void onRankChanged(ArrayList<Snake> entities) {
            }
        });
        Snake player = SnakeFactory.createPlayer("p", 5, null);
        for (int i = 0; i < field.nodes.size(); i++) { // five at the head, the rest far off
            Particle pellet = field.nodes.get(i);
            // Pellets 0 to 4 sit at x 0, 0.01, ..., 0.04 and y 0.01; every other pellet sits at
            // (3, 3), out of reach.
            pellet.x = i < 5 ? 0.01f * i : 3;
            pellet.y = i < 5 ? 0.01f : 3;
        }
        // The grid needs both the pellets and the player's body before steer() runs, and its
        // counts are cleared first.
        grid.resetCounts();
        field.addTo(grid);
        player.body.forEachSegment(grid);
        rules.steer(player);
        assertEquals(6, player.getLength());
        // Five pellets give exactly one unit (5 to 6) and five change callbacks, one per pellet.
        assertEquals(5, changed.size());

        Particle eaten = field.nodes.get(0);
        assertEquals(Particle.TAKEN, eaten.state);
        // Eight draws are enough for a taken pellet to become ready again; the bound check uses
        // absolute values on both axes.
        for (int i = 0; i < 8; i++) field.draw();
        assertTrue(eaten.isReady());
        assertTrue(Math.abs(eaten.x) < SnakeAi.maxX && Math.abs(eaten.y) < SnakeAi.maxY);
    }
}
