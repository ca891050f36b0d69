/*
 * Builds the snakes for a new game: one player snake at the origin and 20 AI snakes at random
 * spots away from it, each with a straight starting body. createBody lays out the body points and
 * records one colour per unit of length. randomBodyLength mixes long, short and default lengths,
 * using counters that createAiSnakes resets before each batch. Positions come from randomX and
 * randomY, which spread spawns over part of the scaled screen and pass them through
 * Geometry.scale.
 */
package com.seltatro.snake.module.game.ai;

import android.util.Log;

import com.seltatro.snake.helper.config.SkinConfig;
import com.seltatro.snake.module.game.gl.MultiTextureBatch;
import com.seltatro.snake.module.game.names.AssetPaths;
import com.seltatro.snake.module.game.skin.SkinData;
import com.seltatro.snake.module.game.skin.SkinPool;
import com.seltatro.snake.module.game.util.DisplayUtil;
import com.seltatro.snake.module.game.util.Geometry;
import com.seltatro.snake.rtv.MetaData;

import java.util.ArrayList;
import java.util.Random;

public class SnakeFactory {

    private static Random random = new Random();

    /**
     * Counts of long and short bodies handed out in the current createAiSnakes run. Both are reset
     * at the start of that run.
     */
    static int longBodyCount = 0;
    static int shortBodyCount = 0;

    public static Snake createPlayer(String name, int length, MultiTextureBatch batch) {
        int skinId = SkinConfig.getSelectedSkinId();
        SkinData skinData = SkinPool.getInstance().findByType(skinId);
        // In a local game, the player's name is replaced by a single space.
        if (MetaData.getMetaData().getBoolean("localGame", false)) {
            name = " ";
        }
        Snake snake = new Snake(name, skinData, batch);
        Log.i("999", "----->creatSnakeSelf skin_id=" + skinData.id + " type=" + skinData.mode + " dy=" + skinData.headAnchorY);
        // The player starts at (0, 0) with a body running toward +x.
        ArrayList<BodySegment> bodySegments = createBody(snake, 0, 0, length);
        snake.body.setSegments(bodySegments);
        return snake;
    }

    public static ArrayList<Snake> createAiSnakes(Snake playerSnake, ArrayList<MultiTextureBatch> list) {
        ArrayList<Snake> aiSnakes = new ArrayList<Snake>();
        longBodyCount = 0;
        shortBodyCount = 0;
        // The spawn test keeps new snakes away from body.spawnCenterX/Y, the player's reference point.
        float minSpawnDistance = Geometry.scale(DisplayUtil.dpToPx(300));
        // A spawn point is redrawn until it is at least minSpawnDistance from the player's spawn
        // center and at least minSpawnGapY above or below it.
        float minSpawnGapY = Geometry.scale(300);
        float playerX = playerSnake.body.spawnCenterX;
        float playerY = playerSnake.body.spawnCenterY;

         // Exactly 20 AI snakes are created. Batches are assigned by position and stay null past
         // the end of the list.
         for (int count = 0; count < 20; count++) {
            float x = randomX();
            float y = randomY();
            float distance = (float) Math.sqrt((playerX - x) * (playerX - x) + (playerY - y) * (playerY - y));
            /**
             * 出生防止与玩家snake重合 需要检测是与玩家蛇出生点的距离
             */
            while (distance < minSpawnDistance || Math.abs(y - playerY) < minSpawnGapY) {
                 x = randomX();
                 y = randomY();
                 distance = (float) Math.sqrt((playerX - x) * (playerX - x) + (playerY - y) * (playerY - y));
            }

            // A random whole-degree heading, set as both angle and targetAngle so the snake starts
            // without a turn.
            float heading = (float) Math.toRadians(random.nextInt(360));
            MultiTextureBatch batch = null;
            if (null != list && list.size() > count) {
                 batch = list.get(count);
            }
            String name = AssetPaths.getDefaultName();
            SkinData skinData = SkinPool.getInstance().pickWeighted();
            try {
                // In a local game, the AI snake takes its skin's name. An exception while reading
                // the flag leaves the default name.
                if (MetaData.getMetaData().getBoolean("localGame", false)) {
                    name = skinData.name;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Snake aiSnake = new Snake(name, skinData, batch);
            ArrayList<BodySegment> bodySegments = createBody(aiSnake, x, y, randomBodyLength());
            aiSnake.body.setSegments(bodySegments);
            aiSnake.ai = true;
            aiSnake.heading.angle = heading;
            aiSnake.heading.targetAngle = heading;
            // Spawn invincibility: while this is positive, resolveCollision ignores any collision
            // involving this snake.
            aiSnake.state.invincibleFrames = 60;
            aiSnakes.add(aiSnake);
        }
        return aiSnakes;
    }

    public static ArrayList<BodySegment> createBody(Snake snake, float startX, float startY, int len) {
        ArrayList<BodySegment> segmentList = new ArrayList<BodySegment>();
        int step = GameConfig.SAMPLES_PER_UNIT;
        // A body has len × SAMPLES_PER_UNIT points, laid out in a line toward +x. A colour is
        // recorded once every SAMPLES_PER_UNIT points, so once per unit of length.
        int segmentCount = len * step;
        SnakeBody snakeBody = snake.body;
        // Colours are cleared first, so the recordColor calls belong to this new body only.
        snakeBody.clearColors();
        for (int count = 0; count < segmentCount; ++count) {
            // Point k sits k × SEGMENT_SPACING, scaled, to the right of the start, so point 0 is
            // at the start point.
            float space = count * Snake.SEGMENT_SPACING;
            float x = startX + Geometry.scale(space);
            float y = startY + 0f;
            BodySegment segment = new BodySegment();
            segment.centerX = x;
            segment.centerY = y;
            // The body radius is passed as the half side, so each square is twice the radius wide,
            // and the heading is 0.
            segment.setGeometry(snakeBody.radius, x, y, 0f);
            segment.snake = snake;
            segmentList.add(segment);
            // With len 5 and 5 samples there are 25 points, and colours are recorded at points 0,
            // 5, 10, 15 and 20.
            if (count % step == 0) {
                snakeBody.recordColor();
            }
        }
        return segmentList;
    }

    private static int randomLongLength() {
        // A long length is LONG_BODY_MIN plus 0 to 20, so 30 to 50.
        int len = random.nextInt(21);
        len += GameConfig.LONG_BODY_MIN;
        return len;
    }

    private static int randomShortLength() {
        // A short length is 10 to 20.
        int len = random.nextInt(11);
        len += 10;
        return len;
    }

    private static int randomBodyLength() {
        int len = GameConfig.START_LENGTH;
        // Each draw has three equal chances: long, at most 3 per run; short, at most 5 per run; or
        // START_LENGTH. A long or short draw past its cap also gets START_LENGTH.
        int value = random.nextInt(3);
        if (value == 0) {
            if (longBodyCount >= 3) {
                return len;
            }
            len = randomLongLength();
            longBodyCount++;
        } else if (value == 1) {
            if (shortBodyCount >= 5) {
                return len;
            }
            len = randomShortLength();
            shortBodyCount++;
        }
        return len;
    }

    public static float randomX() {
        //控制 出生点 显示范围内 一半的范围
        int sw = (((int) (DisplayUtil.screenWidth() * GameConfig.SCALE_X) / 2)) - DisplayUtil.dpToPx(80);
        // sw is half the scaled screen width minus 80dp. x is drawn from [0, sw/2), shifted by
        // −100, and given a random sign. With screen width 1080, scale 4 and 80dp at 240px, sw is
        // 1920, so x lies in [−100, 860) before the sign. nextInt needs sw/2 to be positive.
        int x = random.nextInt(sw / 2);
        x -= 100;
        int sign = random.nextInt(2) == 0 ? -1 : 1;
        x *= sign;
        return Geometry.scale(x);
    }

    public static float randomY() {
        int sw = (((int) (DisplayUtil.screenHeight() * GameConfig.SCALE_Y) / 2)) - DisplayUtil.dpToPx(80);
        // Works like randomX but without the −100 shift, so y = 0 is possible with either sign.
        int y = random.nextInt(sw / 2);
        int sign = random.nextInt(2) == 0 ? -1 : 1;
        y *= sign;
        return Geometry.scale(y);
    }
}
