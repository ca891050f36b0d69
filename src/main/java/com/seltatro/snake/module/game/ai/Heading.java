/*
 * Steers a snake's direction. The turn flags nudge targetAngle; then step moves angle one turn
 * step toward it, the shorter way round, and recomputes the velocity from speed and the new angle.
 * fastTurn selects the larger step. SnakeAi writes targetAngle, mode and the food point to steer
 * AI snakes.
 */
package com.seltatro.snake.module.game.ai;

import com.seltatro.snake.module.game.util.Geometry;

/**
 * Angles are in radians measured from +x and kept in [0, 2π). mode holds the MODE_* of the AI's
 * current turn.
 */
public class Heading {

     public static final float SLOW_TURN_RADIANS = 0.08726646f;
     //10度 参照系为x轴正向
     public static final float FINE_TURN_RADIANS = GameConfig.TURN_STEP;

     public static final int MODE_AVOID_THREAT = 1;
     public static final int MODE_AVOID_WALL = 2;
     public static final int MODE_SEEK_FOOD = 3;

     public float angle = 0.0f;
     public float targetAngle = 0.0f;
     public boolean turningLeft;
     public boolean turningRight;
     public boolean fastTurn;
     public int mode = 1;

     public float velocityX;
     public float velocityY;

     public float foodX;
     public float foodY;

     public Heading() {
     }

     public void setTargetAngle(float targetAngle) {
          this.targetAngle = targetAngle;
     }

     /**
      * Call once per move. velocityX and velocityY are only valid after this call.
      */
     public void step(float speed) {
          //180
          double degree180 = Math.PI;
          if (this.turningLeft && !turningRight) {
               this.targetAngle += fastTurn ? FINE_TURN_RADIANS : SLOW_TURN_RADIANS;
          } else if (!this.turningLeft && this.turningRight) {
               this.targetAngle -= fastTurn ? FINE_TURN_RADIANS : SLOW_TURN_RADIANS;
          }
          // << 限制角度处于一个周期之内
          if (this.targetAngle < 0) {
               // A single add or subtract is enough when targetAngle was within [−2π, 4π).
               this.targetAngle += Math.PI * 2;
          }
          if (this.targetAngle >= Math.PI * 2) {
               this.targetAngle -= Math.PI * 2;
          }
          // >>

          /* 数据更新 */
          if (this.targetAngle != angle) {
               // 当前弧度和目标弧度差值
               float offset = Math.abs(this.targetAngle - this.angle);
               //如果 targetAngle - angle 在一步之内则直接对齐
               if (offset <= (fastTurn ? FINE_TURN_RADIANS : SLOW_TURN_RADIANS)) {
                    angle = targetAngle;
               } else {
                    //转动方向
                    int plusMinus = 1;
                    // Turns the shorter way round. With the fast step of 0.1745, angle 0.1 and
                    // target 6.0 differ by 5.9, which is at least π, so angle moves down to
                    // −0.0745 and wraps to 6.2087. It then moves to 6.0342, and snaps to 6.0 once
                    // the gap is within one step.
                    if (this.targetAngle > this.angle) {
                         if (offset >= degree180) plusMinus = -1;
                    } else {
                         if (offset <= degree180) plusMinus = -1;
                    }

                    angle += plusMinus * (fastTurn ? FINE_TURN_RADIANS : SLOW_TURN_RADIANS);
                    // << 限制角度处于一个周期之内
                    if (angle < 0) {
                         angle += Math.PI * 2;
                    }
                    if (angle >= Math.PI * 2) {
                         angle -= Math.PI * 2;
                    }
                    // >>
               }
          }
          //angle从x轴开始
          float velocityX = (float) (speed * Math.cos(angle));
          float velocityY = (float) (speed * Math.sin(angle));
          // Both components pass through Geometry.scale before they are stored.
          this.velocityX = Geometry.scale(velocityX);
          this.velocityY = Geometry.scale(velocityY);
     }
}
