/*
 * Growable array of body segments in which size counts the used slots. add appends, and grows the
 * array by CHUNK_SIZE slots when it is full.
 */
package com.seltatro.snake.module.game.ai;

public class BodySegmentList {

     private static final int CHUNK_SIZE = 1000;
     public BodySegment[] items = new BodySegment[CHUNK_SIZE];
     /**
      * Readers must stop at size, because after a reset the slots past it can still hold old
      * segments.
      */
     public int size = 0;

     public void add(BodySegment segment) {
          int len = items.length;
          if (size >= len) {
               BodySegment[] segmentList = new BodySegment[len + CHUNK_SIZE];
               System.arraycopy(items, 0, segmentList, 0, len);
               items = segmentList;
          }
          items[size] = segment;
          size++;
     }
}
