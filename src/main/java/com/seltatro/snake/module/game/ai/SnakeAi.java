/*
 * Runs one snake's per-move checks against the CellGrid: death at a wall, body contact with other
 * snakes, eating food and wrecks, and, for AI snakes, choosing a new heading. steer reads the head
 * position and kills the snake if it is too near a wall. It then scans the head's cell and up to
 * eight neighbouring cells; each scanCell call may kill a snake, eat items, and record the nearest
 * threat and the nearest wreck in shared fields. chooseMove then turns those fields into a
 * targetAngle on the snake's Heading. The fields are reused between calls, so they only mean
 * something within one steer.
 */
package com.seltatro.snake.module.game.ai;

import com.seltatro.snake.module.game.SnakeSurfaceView;
import com.seltatro.snake.module.game.particle.EffectManager;
import com.seltatro.snake.module.game.particle.Particle;
import com.seltatro.snake.module.game.util.DisplayUtil;
import com.seltatro.snake.module.game.util.Geometry;

import java.util.Random;

/**
 * AI 转向与碰撞检测：
 * 按照蛇头当前所在的cell及相邻的cell对对应的对象(bodies foods wrecks)进行碰撞检测
 */
public class SnakeAi {

    /**
     * Marks that no threat or wreck was found in this scan. chooseMove compares against it
     * exactly.
     */
    private static final float NO_TARGET_DISTANCE = 10000f;
    private static final int START_CELL_RADIUS = 3;
    /**
     * cellPadding is the scaled TURN_RADIUS times this value, and it is added to the body radius
     * to form the eat radius.
     */
    private static final int LOOKAHEAD_CELLS = 6;

    /**
     * Arena bounds, fixed when the class loads. They match the extent that CellGrid covers.
     */
    public static float minX = -GameConfig.SCALE_X * Geometry.unitX;
    public static float minY = -GameConfig.SCALE_Y * Geometry.unitY;
    public static float maxX = GameConfig.SCALE_X * Geometry.unitX;
    public static float maxY = GameConfig.SCALE_Y * Geometry.unitY;
    private static int MAX_CELL_INDEX = 255;

    private CellGrid grid;
    private EffectManager effects;

    private Snake snake;
    private float headX;
    private float headY;
    private float eatRadius;

    /**
     * Wrecks farther away than this are not turned toward.
     */
    private static final float nearDistance = Geometry.scale(DisplayUtil.dpToPx(40.0F));
    /**
     * Position of the nearest in-view body segment of another snake. It is valid only while
     * bestThreatDistance is below NO_TARGET_DISTANCE.
     */
    private float threatX;
    private float threatY;
    /**
     * Position of the nearest uneaten wreck. The food loop in scanCell uses local variables of the
     * same name and leaves these fields unchanged.
     */
    private float foodX;
    private float foodY;
    private float bestThreatDistance = NO_TARGET_DISTANCE;
    private float bestFoodDistance = NO_TARGET_DISTANCE;

    private float cellPadding;

    private Random random = new Random();

    private SnakeSurfaceView.GameListener listener;

    public SnakeAi(CellGrid cellGrid, EffectManager effectManager, SnakeSurfaceView.GameListener listener) {
        this.grid = cellGrid;
        this.effects = effectManager;
        this.listener = listener;

        cellPadding = Geometry.scale(GameConfig.TURN_RADIUS) * LOOKAHEAD_CELLS;
    }

    public void steer(Snake snake) {
        if (!snake.state.alive) return;
        this.snake = snake;

        //先找出碰撞对象 然后resolve

        BodySegment head = snake.body.getHead();
        headX = head.centerX;
        headY = head.centerY;

        // Stops here if the head is within the wall margin, so no scan and no turn follows.
        if (!isInsideArena()) return;
        // The pickup radius grows with the snake's own radius, so a thicker snake
        // collects food from farther away.
        eatRadius = snake.body.radius + cellPadding;

        int currentCell = CellGrid.indexOf(headX, headY);

        // Reset on each call, so results from another snake's steer do not carry over.
        bestThreatDistance = NO_TARGET_DISTANCE;
        bestFoodDistance = NO_TARGET_DISTANCE;

        // Scans the head's cell and the rows on either side of it. The left and right columns are
        // added only when the head is not on the grid's edge, giving up to nine cells.
        scanCell(currentCell);
        scanRowBelow(currentCell);
        scanRowAbove(currentCell);

        // An index divisible by GRID_SIZE is in the leftmost column. With GRID_SIZE 16, cell 32
        // has no left neighbour and cell 47 has no right one.
        if (currentCell % GameConfig.GRID_SIZE != 0) {
            scanLeftCell(currentCell);
        }
        if ((currentCell + 1) % GameConfig.GRID_SIZE != 0) {
            scanRightCell(currentCell);
        }

        chooseMove();
    }

    /**
     * Returns false when the head is inside the margin of any wall, after calling
     * resolveCollision. If invincibility blocks the death, it still returns false and this move's
     * checks are skipped.
     */
    private boolean isInsideArena() {
        // The margin is 0.6 of the body radius. With radius 6, the snake dies once its head comes
        // within 3.6 units of any wall.
        float safeDistance = snake.body.radius * 0.6f;

        if (headX < minX + safeDistance || headX > maxX - safeDistance
                || headY > maxY - safeDistance || headY < minY + safeDistance) {
            resolveCollision(snake, null);
            return false;
        }

        return true;
    }

    /**
     * 碰撞处理逻辑
     */
    private void resolveCollision(Snake dead, Snake killer) {
        // Invincibility on either snake cancels the whole outcome: no effect, no report and no
        // death.
        if (dead.state.invincibleFrames > 0 || (killer != null && killer.state.invincibleFrames > 0))
            return;

        effects.addBurst(dead);

        // The player's death is reported through onGameOver. A kill only counts when the dead
        // snake is AI and a killer exists.
        if (!dead.ai) {
            listener.onGameOver();
        } else if (killer != null) {
            killer.addKill();
            if (!killer.ai) {
                listener.onKillCountChanged();
            }
        }

        dead.die();
    }


    private void scanRowBelow(int currentCell) {
        // The index minus GRID_SIZE is the row with larger y. A negative index means the head is
        // in the top row.
        int belowCell = currentCell - GameConfig.GRID_SIZE;
        if (belowCell < 0) {
            return;
        }
        scanCell(belowCell);
    }

    private void scanRowAbove(int currentCell) {
        // The index plus GRID_SIZE is the row with smaller y. Indexes at or past MAX_CELL_INDEX
        // are skipped.
        int aboveCell = currentCell + GameConfig.GRID_SIZE;
        if (aboveCell >= MAX_CELL_INDEX) {
            return;
        }
        scanCell(aboveCell);
    }

    /**
     * Covers the whole left column of the three by three block.
     */
    private void scanLeftCell(int currentCell) {
        int leftCell = currentCell - 1;
        scanCell(leftCell);
        scanRowBelow(leftCell);
        scanRowAbove(leftCell);
    }

    private void scanRightCell(int currentCell) {
        int rightCell = currentCell + 1;
        scanCell(rightCell);
        scanRowBelow(rightCell);
        scanRowAbove(rightCell);
    }

    /**
     * 函数：首先找出碰撞的对象 然后处理碰撞
     * bestThreatDistance 只对 in view的snake计算
     * 远距离碰撞检测 也就是bodies
     * 食物
     * 残骸
     * @param index 网格下标
     */
    private void scanCell(int index) {
        // Once a collision has killed this snake in an earlier cell, every later scan returns at
        // once.
        if (!snake.state.alive) return;

        CellBucket cell = grid.cells[index];

        /*远距离碰撞检测*/
        BodySegment[] bodies = cell.bodies;
        int count = cell.bodyCount;
        for (int i = 0; i < count; i++) {
            BodySegment segment = bodies[i];
            Snake other = segment.snake;
            // The snake's own segments never count.
            if (other.equals(snake)) continue;
            if (!other.state.alive) continue;

            float segX = segment.centerX;
            float segY = segment.centerY;

            float distance = (float) Math.sqrt((headX - segX) * (headX - segX) + (headY - segY) * (headY - segY));
            // The hit threshold is 0.8 of the combined radii. With radii 6 and 6, any segment
            // within 9.6 units counts as contact.
            float contactDistance = (snake.body.radius + other.body.radius) * 0.8f;


            //碰到尸体部分
            if (distance <= contactDistance) {
                // If the touched segment is not the other snake's head, this snake has hit the
                // other's body and is the one that dies.
                BodySegment otherHead = other.body.getHead();
                float otherX = otherHead.centerX;
                float otherY = otherHead.centerY;
                if (otherX != segX || otherY != segY) {
                    // 正常之间的碰撞
                    resolveCollision(snake, other);
                    return;
                }
                // 两个蛇前面碰撞
                BodySegment otherNeck = other.body.segments.get(1);
                float otherNeckX = otherNeck.centerX;
                float otherNeckY = otherNeck.centerY;

                BodySegment myNeck = snake.body.segments.get(1);
                float myNeckX = myNeck.centerX;
                float myNeckY = myNeck.centerY;
                float d1 = (float) Math.sqrt((headX - otherNeckX) * (headX - otherNeckX) + (headY - otherNeckY) * (headY - otherNeckY));     // 颈部到头部
                float d2 = (float) Math.sqrt((otherY - myNeckY) * (otherY - myNeckY) + (otherX - myNeckX) * (otherX - myNeckX));       // 头部到颈部
                if (d1 < d2) {
                    resolveCollision(snake, other);
                } else if (d1 > d2) {
                    resolveCollision(other, snake);
                } else {
                    resolveCollision(snake, other);
                    resolveCollision(other, snake);
                }
                // Any contact ends this cell's scan, including the food and wreck checks.
                return;
            }

            //如果不是ai那么下面的逻辑都不会执行
            if (!snake.ai) {
                continue;
            }

            //根据最短距离处理 找出是ai 然后检测是否在view里面 找出最短的navigate

            if (snake.isInView(segX, segY)) {
                if (distance - contactDistance < bestThreatDistance) {
                    // The stored value is the gap left beyond contact range, and it is compared as
                    // such.
                    bestThreatDistance = distance - contactDistance;
                    threatX = segX;
                    threatY = segY;
                }
            }
        }

        /*吃食物*/
        Particle[] foodArray = cell.foods;
        count = cell.foodCount;
        for (int i = 0; i < count; i++) {
            Particle food = foodArray[i];
            if (!food.isReady()) continue;
            float foodX = food.x;
            float foodY = food.y;
            float distance = (float) Math.sqrt((headX - foodX) * (headX - foodX) + (headY - foodY) * (headY - foodY));
            // Food within reach is moved to where the head will be after 1.5 × SAMPLES_PER_UNIT
            // moves at the current velocity, which is 7.5 moves with 5 samples, and is set to
            // state 2. Food is never used as a steering target.
            if (distance < eatRadius) {
                food.moveTo(headX + snake.heading.velocityX * GameConfig.SAMPLES_PER_UNIT * 1.5f, headY + snake.heading.velocityY * GameConfig.SAMPLES_PER_UNIT * 1.5f);
                food.state = 2;
                snake.onFoodEaten();
                listener.onPlayerChanged(snake);
            }
        }
        /*吃尸体*/
        Particle[] wreckArray = cell.wrecks;
        count = cell.wreckCount;
        for (int i = 0; i < count; i++) {
            Particle wreck = wreckArray[i];
            if (!wreck.isReady()) continue;
            float wreckX = wreck.x;
            float wreckY = wreck.y;
            float distance = (float) Math.sqrt((headX - wreckX) * (headX - wreckX) + (headY - wreckY) * (headY - wreckY));
            if (distance < eatRadius) {
                wreck.moveTo(headX + snake.heading.velocityX * GameConfig.SAMPLES_PER_UNIT * 1.5f, headY + snake.heading.velocityY * GameConfig.SAMPLES_PER_UNIT * 1.5f);
                wreck.state = 2;
                snake.onWreckEaten();
                listener.onPlayerChanged(snake);
                // An eaten wreck is not also taken as a target.
                continue;
            }
            // Wrecks that are out of reach become the AI's food target, nearest first, across all
            // the scanned cells.
            if (!snake.ai) continue;
            if (distance < bestFoodDistance) {
                bestFoodDistance = distance;
                foodX = wreckX;
                foodY = wreckY;
            }
        }
    }

    /**
     * 根据最近的蛇身、墙壁和残骸选择转向
     * 都不满足时随机转向
     */
    private void chooseMove() {
        if (!snake.state.alive) return;
        if (!snake.ai) return;

        //如果没有找到目标 那么目前在闲置
        if (bestFoodDistance == NO_TARGET_DISTANCE) {
            // Idle time is counted only when no wreck target was found.
            snake.state.tickIdle();
        }

        // 到四面墙的距离
        float distanceToLeftWall = headX - minX;
        // Each distance grows toward the inside of the arena. maxY is the top wall and minY is the
        // bottom wall.
        float distanceToTopWall = maxY - headY;
        float distanceToRightWall = maxX - headX;
        float distanceToBottomWall = headY - minY;

        float closestWallDistance = Math.min(Math.min(distanceToLeftWall, distanceToRightWall), Math.min(distanceToTopWall, distanceToBottomWall));
        // With radius 6, walls matter within 36 and threats within 18.
        float safeWallDistance = snake.body.radius * 6;
        float dangerDistance = snake.body.radius * 3;
        // Whichever is nearer, the threat or the wall, is handled first. Food within nearDistance
        // comes next, and otherwise the snake wanders at random. A threat at 15 with a wall at 30
        // makes the snake turn away from the threat, even though the wall is also within 36.
        boolean threatNearerThanWall = bestThreatDistance < closestWallDistance;

        //比较哪方找到的最短对象
        if (threatNearerThanWall) {
            if (bestThreatDistance <= dangerDistance) {
                turnAwayFromThreat();
            } else if (closestWallDistance <= safeWallDistance) {
                turnAwayFromWall(closestWallDistance, distanceToLeftWall, distanceToTopWall, distanceToRightWall, distanceToBottomWall);
            } else if (bestFoodDistance < nearDistance) {
                turnToFood();
            } else {
                wander();
            }
        } else {
            if (closestWallDistance <= safeWallDistance) {
                turnAwayFromWall(closestWallDistance, distanceToLeftWall, distanceToTopWall, distanceToRightWall, distanceToBottomWall);
            } else if (bestThreatDistance <= dangerDistance) {
                turnAwayFromThreat();
            } else if (bestFoodDistance < nearDistance) {
                turnToFood();
            } else {
                wander();
            }
        }
    }

    /**
     * Aims straight away from the threat. The vector points from the threat to the head; when dY
     * is negative, its angle from +x is replaced by 2π minus that angle.
     */
    private void turnAwayFromThreat() {
        float dX = headX - threatX;
        float dY = headY - threatY;

        float angle = Geometry.angleBetween(dX, dY, 1, 0);
        if (dY < 0) angle = (float) (2 * Math.PI - angle);
        snake.heading.setTargetAngle(angle);
        snake.heading.mode = Heading.MODE_AVOID_THREAT;
    }

    private void turnAwayFromWall(float closerDistance, float distanceToLeftWall, float distanceToTopWall, float distanceToRightWall, float distanceToBottomWall) {
        float angle = 0.0f;
        // A wall turn that is still in progress is not restarted.
        if (snake.heading.angle != snake.heading.targetAngle && snake.heading.mode == Heading.MODE_AVOID_WALL)
            return;
        // Heads directly away from the nearest wall: left gives 0, top 270°, right 180° and bottom
        // 90°. Ties go to the first match in that order, so a head equally near the left and top
        // walls turns to 0.
        if (closerDistance == distanceToLeftWall) {
            angle = 0;
        } else if (closerDistance == distanceToTopWall) {
            angle = (float) Math.toRadians(270);
        } else if (closerDistance == distanceToRightWall) {
            angle = (float) Math.toRadians(180);
        } else if (closerDistance == distanceToBottomWall) {
            angle = (float) Math.toRadians(90);
        }
        snake.heading.setTargetAngle(angle);
        snake.heading.mode = Heading.MODE_AVOID_WALL;
    }

    private void turnToFood() {
        // If a food-seeking turn toward this same food is still in progress, nothing is redone.
        if (snake.heading.targetAngle != snake.heading.angle && snake.heading.mode == Heading.MODE_SEEK_FOOD && snake.heading.foodX == foodX && snake.heading.foodY == foodY)
            return;
        // Uses the same angle rule as turnAwayFromThreat, but with the vector pointing from the
        // head to the food.
        float dX = foodX - headX;
        float dY = foodY - headY;
        float angle = Geometry.angleBetween(dX, dY, 1, 0);
        if (dY < 0) angle = (float) (2 * Math.PI - angle);
        snake.heading.setTargetAngle(angle);
        // resetTurn is called only when a new food turn starts.
        snake.resetTurn();
        snake.heading.mode = Heading.MODE_SEEK_FOOD;
        // The food point is stored so that the next call can tell whether the target has changed.
        snake.heading.foodX = foodX;
        snake.heading.foodY = foodY;
    }

    private void wander() {
        // About one call in a hundred picks a new whole-degree heading. Otherwise the current
        // target stays, and mode is left as it was.
        if (random.nextInt(100) == 1) {
            int degrees = random.nextInt(360);
            float angle = (float) Math.toRadians(degrees);
            snake.heading.setTargetAngle(angle);
        }
    }
}
