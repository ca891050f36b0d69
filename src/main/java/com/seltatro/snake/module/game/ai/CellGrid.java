/*
 * Divides the arena into a GRID_SIZE by GRID_SIZE grid of CellBucket cells, so that collision
 * checks only need to look near a snake's head. The cells are filled through addFoods, addWrecks
 * and addBody, and only particles whose isReady() is true are placed. resetCounts or clearCells
 * empties them first. indexOf maps world coordinates to a cell, with row 0 at the top where y is
 * largest, and columnX and rowY give a cell's left and top edges.
 */
package com.seltatro.snake.module.game.ai;

import com.seltatro.snake.module.game.particle.Particle;
import com.seltatro.snake.module.game.util.Geometry;

import java.util.ArrayList;

public class CellGrid {
     public static float originX = GameConfig.SCALE_X * Geometry.unitX;
     public static float originY = GameConfig.SCALE_Y * Geometry.unitY;

     public static float cellWidth = (originX * 2) / GameConfig.GRID_SIZE;
     public static float cellHeight = (originY * 2) / GameConfig.GRID_SIZE;
     static int CELL_COUNT = GameConfig.GRID_SIZE * GameConfig.GRID_SIZE;
     public CellBucket[] cells = new CellBucket[CELL_COUNT];

     public CellGrid() {
          for (int i = 0; i < CELL_COUNT; i++) {
               cells[i] = new CellBucket();
          }
     }

     /**
      * Only the counts are zeroed. The arrays keep their old references, which later adds
      * overwrite.
      */
     public void resetCounts() {
          for (CellBucket cell : cells) {
               cell.bodyCount = 0;
               cell.foodCount = 0;
               cell.wreckCount = 0;
          }
     }

     public void clearCells() {
          for (CellBucket cell : cells) {
               cell.clear();
          }
     }

     public void addFoods(ArrayList<Particle> foods) {
          int len = foods.size();
          for (int i = 0; i < len; i++) {
               Particle food = foods.get(i);
               if (food.isReady()) {
                    CellBucket cell = cells[indexOf(food.x, food.y)];
                    cell.addFood(food);
               }
          }
     }

     public void addWrecks(ArrayList<Particle> wrecks) {
          int len = wrecks.size();
          for (int i = 0; i < len; i++) {
               Particle wreck = wrecks.get(i);
               if (wreck.isReady()) {
                    CellBucket cell = cells[indexOf(wreck.x, wreck.y)];
                    cell.addWreck(wreck);
               }
          }
     }

     public void addBody(BodySegment segment) {
          int index = indexOf(segment.centerX, segment.centerY);
          CellBucket cell = cells[index];
          cell.addBody(segment);
     }

     /**
      * There is no clamp on each axis; only the final index is held to the range 0 to
      * CELL_COUNT−1. CELL_COLUMNS and GRID_SIZE are both 16 here. With originX 400 and cellWidth
      * 50, x = 0 gives col 9 and y = originY gives row 1, so the index is 8.
      */
     public static int indexOf(float x, float y) {
          int col = (int) ((originX + x) / cellWidth) + 1;
          int row = (int) ((originY - y) / cellHeight) + 1;
          int index = row - 1;
          index *= GameConfig.CELL_COLUMNS;
          index += col - 1;
          if (index < 0) index = 0;
          if (index > CELL_COUNT - 1) index = CELL_COUNT - 1;
          return index;
     }

     public static float columnX(int index) {
          return index % GameConfig.GRID_SIZE * cellWidth - originX;
     }

     public static float rowY(int index) {
          return originY - index / GameConfig.GRID_SIZE * cellHeight;
     }
}
