/*
 * One cell of the fine collision grid. It holds three separate arrays, for body segments, food
 * particles and wreck particles, each paired with a count of used slots. The add methods append,
 * and when an array is full they grow it by its starting capacity and log the growth. clear zeroes
 * the counts and nulls every slot.
 */
package com.seltatro.snake.module.game.ai;

import android.util.Log;

import com.seltatro.snake.module.game.particle.Particle;

public class CellBucket {
     private static final int BODY_CAPACITY = 200;
     private static final int FOOD_CAPACITY = 50;
     private static final int WRECK_CAPACITY = 50;
     public BodySegment[] bodies = new BodySegment[BODY_CAPACITY];
     public Particle[] foods = new Particle[FOOD_CAPACITY];
     public Particle[] wrecks = new Particle[WRECK_CAPACITY];
     public int foodCount = 0;
     public int wreckCount = 0;
     public int bodyCount = 0;

     /**
      * Unlike CellGrid.resetCounts, this also releases every reference held in all three arrays.
      */
     public void clear() {
          foodCount = 0;
          wreckCount = 0;
          bodyCount = 0;
          int len = bodies.length;
          for (int i = 0; i < len; i++) {
               bodies[i] = null;
          }
          len = foods.length;
          for (int i = 0; i < len; i++) {
               foods[i] = null;
          }
          len = wrecks.length;
          for (int i = 0; i < len; i++) {
               wrecks[i] = null;
          }
     }

     public void addFood(Particle particle) {
          int len = foods.length;
          // With capacity 50 and 50 foods stored, the 51st add first copies everything into a
          // 100-slot array and then writes index 50.
          if (foodCount >= len) {
               Particle[] newFoods = new Particle[len + FOOD_CAPACITY];
               System.arraycopy(foods, 0, newFoods, 0, len);
               foods = newFoods;
               Log.i("999", "----->foodarray expand len="+len+" index="+foodCount);
          }
          foods[foodCount] = particle;
          foodCount++;
     }

     public void addWreck(Particle particle) {
          int len = wrecks.length;
          if (wreckCount >= len) {
               Particle[] newWrecks = new Particle[len + WRECK_CAPACITY];
               System.arraycopy(wrecks, 0, newWrecks, 0, len);
               wrecks = newWrecks;
               Log.i("999", "----->wreckArray expand len="+len+" index="+wreckCount);
          }
          wrecks[wreckCount] = particle;
          wreckCount++;
     }

     public void addBody(BodySegment segment) {
          int len = bodies.length;
          // Same growth rule as foods, in steps of 200.
          if (bodyCount >= len) {
               BodySegment[] bodyList = new BodySegment[len + BODY_CAPACITY];
               System.arraycopy(bodies, 0, bodyList, 0, len);
               bodies = bodyList;

               Log.i("999", "----->bodyarray expand len="+len+" index="+bodyCount);
          }
          bodies[bodyCount] = segment;
          bodyCount++;
     }

}
