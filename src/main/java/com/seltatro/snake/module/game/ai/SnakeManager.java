/*
 * Owns the AI snakes and drives their per-frame work. updateAll advances each active snake and
 * registers its segments in the grid, visitAll lets the AI steer every snake, and updateSpawns
 * brings inactive snakes back. Respawning is a state machine on SnakeState. An inactive snake
 * counts timer up to 100, then submits a SpawnTask to a single background thread. The task places
 * a start point away from the player, stages a new body and sets ready. The next updateSpawns call
 * then activates the snake with 60 invincible frames and swaps in the staged body.
 */
package com.seltatro.snake.module.game.ai;

import android.content.Context;

import com.seltatro.snake.module.game.gl.MultiTextureBatch;
import com.seltatro.snake.module.game.particle.EffectManager;
import com.seltatro.snake.module.game.util.DisplayUtil;
import com.seltatro.snake.module.game.util.Geometry;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SnakeManager {

    public ArrayList<Snake> snakes = new ArrayList<>();
    private BucketGrid spawner;
    private Random random = new Random();
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public SnakeManager(Snake player, Context context) {
        ArrayList<Snake> aiSnakes = SnakeFactory.createAiSnakes(player, null);
        snakes.addAll(aiSnakes);
    }

    public void reset(Snake player) {
        // Detaches the batches from the old snakes and hands them to the factory with the player,
        // so the new snakes can take them over; the constructor passes null instead.
        ArrayList<MultiTextureBatch> batches = new ArrayList<>();
        for (Snake snake : snakes) {
            batches.add(snake.batch);
            snake.batch = null;
        }
        snakes.clear();
        ArrayList<Snake> aiSnakes = SnakeFactory.createAiSnakes(player, batches);
        snakes.addAll(aiSnakes);
    }

    public void updateAll(CellGrid grid, EffectManager effectManager) {
        for (Snake snake : snakes) {
            if (snake.state.active) {
                snake.update(effectManager);
                snake.refresh();
                snake.body.forEachSegment(grid);
            }
        }
    }

    public void visitAll(SnakeAi ai) {
        for (Snake snake : snakes) {
            ai.steer(snake);
        }
    }

    public void updateSpawns(Snake player) {
        for (int i = 0, snakeCount = snakes.size(); i < snakeCount; i++) {
            Snake snake = snakes.get(i);
            SnakeState state = snake.state;
            if (state.active) {
                continue;
            }
            // ready is set on the executor thread (it is volatile).
            if (state.ready) {
                // Clearing ready while setting active means the staged body is restored once per
                // spawn.
                state.active = true;
                state.alive = true;
                state.ready = false;
                state.spawning = false;
                state.timer = 0;
                state.invincibleFrames = 60;
                snake.body.restorePending();
                continue;
            }
            // timer counts calls while the snake is inactive. spawning stops a second task from
            // being submitted while the first one is still pending.
            if (state.timer < 100) {
                state.timer++;
            } else if (!state.spawning) {
                state.spawning = true;
                spawnTarget(snake, player);
            }
        }
    }

    private void spawnTarget(Snake newSnake, Snake player) {
        if (spawner == null) {
            spawner = new BucketGrid();
        }
        float headX = player.body.getHead().centerX;
        float headY = player.body.getHead().centerY;
        ArrayList<BodySegment> bodyClone = new ArrayList<>();
        // Copies the list of references so later grow calls on the player's live list do not
        // reorder the list the task reads.
        bodyClone.addAll(player.body.segments);
        executor.submit(new SpawnTask(bodyClone, newSnake, headX, headY));
    }

    private int randomLength() {
        // kind is 1 or 2: kind 1 gives a length from 10 to 20, and kind 2 gives
        // GameConfig.START_LENGTH.
        int kind = random.nextInt(2) + 1;
        return kind == 0 ? GameConfig.LONG_BODY_MIN + random.nextInt(21) : (kind == 1 ? 10 + random.nextInt(11) : GameConfig.START_LENGTH);
    }

    class SpawnTask implements Runnable {
        final ArrayList<BodySegment> playerSegments;
        final Snake snake;
        final float headX;
        final float headY;
        float targetX;
        float targetY;
        float minDistance;
        float minGap;
        int tries;

        SpawnTask(ArrayList<BodySegment> playerSegments, Snake snake, float headX, float headY) {
            this.playerSegments = playerSegments;
            this.snake = snake;
            this.headX = headX;
            this.headY = headY;
            minDistance = Geometry.toWorld(DisplayUtil.scaleSize(100.0f));
            minGap = Geometry.toWorld(200.0f);
            tries = 0;
        }

        @Override
        public void run() {
            spawner.clearAll();
            spawner.addAll(playerSegments);
            placeTarget();
            // If the first call used up all 1000 tries, a second call draws a new bucket, and its
            // point is used whether or not it passed the checks.
            if (tries >= 1000) {
                placeTarget();
            }
            snake.body.setPending(SnakeFactory.createBody(snake, targetX, targetY, randomLength()));
            snake.state.ready = true;
        }

        // Picks a random point in a bucket, retrying up to 1000 times until it is far enough from the player and the map edges
        private void placeTarget() {
            int bucket = spawner.indexOfBucket(random.nextInt(5));
            float baseX = BucketGrid.columnX(bucket);
            float baseY = BucketGrid.rowY(bucket);
            // Offsets are drawn in thousandths. A cellWidth of 2.5 gives xRange 2500 and an x
            // offset from 0 to 2.499 to the right of baseX, while y goes down from baseY. A cell
            // size below 0.001 makes nextInt throw.
            int xRange = (int) (BucketGrid.cellWidth * 1000.0f);
            int yRange = (int) (BucketGrid.cellHeight * 1000.0f);
            targetX = random.nextInt(xRange) * 1.0f / 1000.0f + baseX;
            targetY = baseY - random.nextInt(yRange) * 1.0f / 1000.0f;
            tries = 0;
            float dist = (float) Math.sqrt((headX - targetX) * (headX - targetX) + (headY - targetY) * (headY - targetY));
            while (tries < 1000) {
                // A point is kept only if it is at least minDistance from the player's head, at
                // least minGap away vertically, and clear of the AI bounds by the margin in
                // isTooClose.
                if (dist >= minDistance && Math.abs(targetY - headY) >= minGap) {
                    if (!isTooClose(SnakeAi.minX, SnakeAi.maxX, SnakeAi.maxY, SnakeAi.minY)) break;
                }
                targetX = random.nextInt(xRange) * 1.0f / 1000.0f + baseX;
                targetY = baseY - random.nextInt(yRange) * 1.0f / 1000.0f;
                dist = (float) Math.sqrt((headX - targetX) * (headX - targetX) + (headY - targetY) * (headY - targetY));
                tries++;
            }
        }

        private boolean isTooClose(float left, float right, float top, float bottom) {
            float margin = Geometry.toWorld(DisplayUtil.scaleSize(50.0f));
            // The caller passes minX, maxX, maxY and minY, so top is the larger y and bottom the
            // smaller.
            return targetX < left + margin || targetX > right - margin || targetY > top - margin || targetY < margin + bottom;
        }
    }
}
