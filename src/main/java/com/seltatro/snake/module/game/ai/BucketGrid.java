/*
 * Sorts sampled body segments into a coarse 4 by 4 grid over the arena, with x growing to the
 * right and row 0 at the top, where y is largest. bucketArray keeps the buckets in spatial order,
 * while bucketList holds the same buckets. After addAll, bucketList is sorted by how many segments
 * each bucket holds, fewest first, and indexOfBucket maps a sorted position back to a spatial
 * index. clearAll only zeroes the sizes, so a round of use is clearAll followed by addAll.
 */
package com.seltatro.snake.module.game.ai;

import com.seltatro.snake.module.game.util.Geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BucketGrid {

     private static final int GRID_ROWS = 4;
     private static final int GRID_COLUMNS = 4;

     /**
      * Half the arena width and height, read once when the class loads. The arena spans −originX
      * to originX and −originY to originY.
      */
     public static float originX = GameConfig.SCALE_X * Geometry.unitX;
     public static float originY = GameConfig.SCALE_Y * Geometry.unitY;

     public static float cellWidth = originX * 2 / GRID_COLUMNS;
     public static float cellHeight = originY * 2 / GRID_ROWS;

     public static int BUCKET_COUNT = GRID_ROWS * GRID_COLUMNS;
     public ArrayList<BodySegmentList> bucketList = new ArrayList<>();

     private BucketComparator comparator = new BucketComparator();

     public BodySegmentList[] bucketArray = new BodySegmentList[BUCKET_COUNT];

     public BucketGrid() {
          for (int i = 0; i < BUCKET_COUNT; i++) {
               BodySegmentList bucket = new BodySegmentList();
               bucketArray[i] = bucket;
               bucketList.add(bucket);
          }
     }

     public void clearAll() {
          int len = bucketArray.length;
          for (int i = 0; i < len; i++) {
               bucketArray[i].size = 0;
          }
     }

     public void addAll(ArrayList<BodySegment> segments) {
          // Only every SAMPLES_PER_UNIT-th segment is added, starting from the tail. With 25
          // segments and 5 samples a unit, indexes 20, 15, 10, 5 and 0 are added.
          int i = segments.size() - GameConfig.SAMPLES_PER_UNIT;
          while (i >= 0) {
               addSegment(segments.get(i));
               i -= GameConfig.SAMPLES_PER_UNIT;
          }
          Collections.sort(bucketList, comparator);
     }

     public void addSegment(BodySegment segment) {
          int index = indexOf(segment.centerX, segment.centerY);
          bucketArray[index].add(segment);
     }

     public static int indexOf(float x, float y) {
          // Each axis is clamped to its grid range, so points outside the arena fall into the
          // nearest edge bucket. With originX 400 and cellWidth 200, x = −50 gives 350/200 + 1 =
          // col 2, and y = originY gives row 1, so the index is 1.
          int col = Math.min(Math.max((int) ((originX + x) / cellWidth) + 1, 1), GRID_COLUMNS);
          int row = Math.min(Math.max((int) ((originY - y) / cellHeight) + 1, 1), GRID_ROWS);
          int index = row - 1;
          index *= GRID_COLUMNS;
          index += col - 1;
          if (index < 0) index = 0;
          if (index > BUCKET_COUNT - 1) index = BUCKET_COUNT - 1;
          return index;
     }

     /**
      * Finds the bucket by identity and returns 0 if it is not found.
      */
     public int indexOfBucket(int index) {
          BodySegmentList bucket = bucketList.get(index);
          for (int i = 0; i < BUCKET_COUNT; i++) {
               if (bucketArray[i] == bucket) {
                    return i;
               }
          }
          return 0;
     }

     /**
      * Returns the left edge x of the bucket's column; rowY returns the top edge y of its row.
      */
     public static float columnX(int index) {
          return index % GRID_COLUMNS * cellWidth - originX;
     }

     public static float rowY(int index) {
          return originY - index / GRID_COLUMNS * cellHeight;
     }

     class BucketComparator implements Comparator {
          @Override
          public int compare(Object one, Object two) {
               return compareBuckets((BodySegmentList) one, (BodySegmentList) two);
          }

          /**
           * Orders buckets by size, ascending, and equal sizes compare as 0.
           */
          public int compareBuckets(BodySegmentList one, BodySegmentList two) {
               if (one.size == two.size) {
                    return 0;
               } else if (one.size > two.size) {
                    return 1;
               } else {
                    return -1;
               }
          }
     }

}
