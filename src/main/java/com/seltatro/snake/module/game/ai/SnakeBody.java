/*
 * Holds one snake's body as a list of sample points in world units. The samples are grouped into
 * runs of GameConfig.SAMPLES_PER_UNIT, and each run is one body unit with one color. grow moves
 * the body forward without changing its size. appendSegments adds a whole group and shrink drops
 * one, and both then call refreshRadius. refreshRadius sizes the body from the owner's level and
 * can change the global GameConfig.RENDER_SCALE. fillVertices and forEachSegment read only the
 * first sample of each group. A replacement body is staged in pendingSegments by SnakeManager's
 * spawn task and swapped in by restorePending.
 */
package com.seltatro.snake.module.game.ai;

import com.seltatro.snake.module.game.skin.SkinData;
import com.seltatro.snake.module.game.util.Geometry;

import java.util.ArrayList;

public class SnakeBody {

    private Snake owner;
    public ArrayList<BodySegment> segments = new ArrayList<>();
    public ArrayList<Integer> colors = new ArrayList<>();
    public ArrayList<BodySegment> pendingSegments = new ArrayList<>();
    /**
     * A spare object that is not in segments: grow inserts it at the front and replaces it with
     * the sample it drops from the end. tail is the second spare, used in mode 2.
     */
    private BodySegment head = new BodySegment();
    private BodySegment tail = new BodySegment();
    public float radius = MIN_RADIUS;
    public float spawnCenterX = RADIUS_STEP;
    public float spawnCenterY = RADIUS_STEP;
    public int colorIndex = 0;
    public int colorCount = 1;
    /**
     * Equals 1/10400, so the render scale drops by about 0.0962 for every 1000 levels.
     */
    private static final float SCALE_STEP = 0.000096153846f;
    private static final float MIN_RADIUS = Geometry.toWorld(GameConfig.SNAKE_RADIUS);
    private static final float MAX_RADIUS = Geometry.toWorld(GameConfig.BODY_SPACING);
    /**
     * The divisor 5200 makes the radius reach MAX_RADIUS at level 5200.
     */
    private static final float RADIUS_STEP = Geometry.toWorld(GameConfig.BODY_SPACING - GameConfig.SNAKE_RADIUS) / 5200.0f;

    public SnakeBody(Snake owner) {
        bindOwner(owner);
    }

    public void setSegments(ArrayList<BodySegment> segments) {
        this.segments.clear();
        this.segments.addAll(segments);
    }

    private void bindOwner(Snake owner) {
        this.owner = owner;
        head.snake = owner;
        tail.snake = owner;
        // Needs owner.skin to be set. colorIndex stays below colorCount, which must be at most
        // SkinData.DEFAULT_TYPES.length (7) for recordColor to index it.
        colorCount = owner.skin.getFrameCount();
    }

    public BodySegment getHead() {
        return segments.get(0);
    }

    public BodySegment getTail() {
        // Segments come in groups of GameConfig.SAMPLES_PER_UNIT samples; the tail is the first sample of the
        // last group.
        return segments.get(segments.size() - GameConfig.SAMPLES_PER_UNIT);
    }

    public float getHeadGap() {
        // Measures from the first sample of the head group to the first sample of the next group,
        // so it needs more than SAMPLES_PER_UNIT samples.
        BodySegment first = segments.get(0);
        BodySegment next = segments.get(GameConfig.SAMPLES_PER_UNIT);
        return Geometry.distance(first.centerX - next.centerX, first.centerY - next.centerY);
    }

    // Moves the head forward by recycling tail segments (one per step in mode 1, two in mode 2)
    public void grow(float stepX, float stepY, int mode, float heading) {
        BodySegment currentHead = segments.get(0);
        if (currentHead == null) {
            return;
        }
        float x = currentHead.centerX;
        float y = currentHead.centerY;
        // The list size stays the same in both modes: each inserted spare is balanced by removing
        // the last sample, which becomes the spare for the next call.
        if (mode == 1) {
            head.centerX = x + stepX;
            head.centerY = y + stepY;
            segments.add(0, head);
            head.setGeometry(radius, head.centerX, head.centerY, heading);
            int lastIndex = segments.size() - 1;
            head = segments.get(lastIndex);
            segments.remove(lastIndex);
        } else if (mode == 2) {
            head.centerX = x + (stepX * 2.0f);
            head.centerY = y + (stepY * 2.0f);
            head.setGeometry(radius, head.centerX, head.centerY, heading);
            tail.centerX = x + stepX;
            tail.centerY = y + stepY;
            tail.setGeometry(radius, tail.centerX, tail.centerY, heading);
            segments.add(0, tail);
            // head is inserted last so it lands at index 0, one step ahead of tail at index 1.
            segments.add(0, head);
            int lastIndex = segments.size() - 1;
            head = segments.get(lastIndex);
            segments.remove(lastIndex);
            int tailIndex = segments.size() - 1;
            tail = segments.get(tailIndex);
            segments.remove(tailIndex);
        }
    }

    public int getLength() {
        return segments.size() / GameConfig.SAMPLES_PER_UNIT;
    }

    public int getLengthUnits() {
        return segments.size() / GameConfig.getStartLength();
    }

    public void appendSegments() {
        BodySegment tailSegment = segments.get(segments.size() - 2);
        BodySegment lastTail = segments.get(segments.size() - 1);
        float tailStartX = tailSegment.centerX;
        float tailStartY = tailSegment.centerY;
        float tailMidX = lastTail.centerX;
        float tailMidY = lastTail.centerY;
        // Extends the body past its last sample by repeating the last sample-to-sample step.
        // Samples (0,0) and (1,0) with SAMPLES_PER_UNIT 3 add (2,0), (3,0) and (4,0). Needs at
        // least two samples.
        float dx = tailMidX - tailStartX;
        float dy = tailMidY - tailStartY;
        for (int i = 0; i < GameConfig.SAMPLES_PER_UNIT; i++) {
            BodySegment segment = new BodySegment();
            segment.centerX = ((i + 1) * dx) + tailMidX;
            segment.centerY = ((i + 1) * dy) + tailMidY;
            segment.setGeometry(radius, segment.centerX, segment.centerY, tailSegment.heading);
            segment.snake = owner;
            segments.add(segment);
        }
        // Records exactly one color per added group, which keeps colors in step with the groups
        // fillVertices walks.
        recordColor();
        refreshRadius();
    }

    public void recordColor() {
        colors.add(SkinData.DEFAULT_TYPES[colorIndex]);
        nextColor();
    }

    private void nextColor() {
        colorIndex++;
        if (colorIndex >= colorCount) {
            colorIndex = 0;
        }
    }

    public void clearColors() {
        colors.clear();
        colorIndex = 0;
    }

    public void shrink() {
        int lastIndex = segments.size() - 1;
        for (int i = 0; i < GameConfig.SAMPLES_PER_UNIT; i++) {
            // Each removal takes the current last element, so lastIndex - i always points at the
            // end of the shrinking list.
            segments.remove(lastIndex - i);
        }
        colors.remove(colors.size() - 1);
        // Stepping colorIndex back, wrapping 0 to colorCount - 1, makes the next recordColor reuse
        // the type just removed.
        colorIndex--;
        if (colorIndex < 0) {
            colorIndex = colorCount - 1;
        }
        refreshRadius();
    }

    public void refreshRadius() {
        int level = owner.getLevel();
        // The radius rises linearly with level and is clamped at MAX_RADIUS.
        float newRadius = MIN_RADIUS + (level * RADIUS_STEP);
        // Level 2600 gives the midpoint between MIN_RADIUS and MAX_RADIUS; every level from 5200
        // up stays at MAX_RADIUS.
        if (newRadius > MAX_RADIUS) {
            newRadius = MAX_RADIUS;
        }
        radius = newRadius;
        // Owners with fixedScale set leave the shared GameConfig.RENDER_SCALE as it is.
        if (!owner.fixedScale) {
            scaleByLevel(level);
        }
    }

    // Shrinks the global render scale as the snake grows, never below 0.5
    private void scaleByLevel(int level) {
        // Level 1000 gives 1.00057 - 0.09615 = 0.90442; the 0.5 floor applies from level 5206 on.
        float factor = 1.00057f - (SCALE_STEP * level);
        if (factor < 0.5f) {
            factor = 0.5f;
        }
        GameConfig.RENDER_SCALE = factor;
    }

    public void fillVertices(float[] vertices, int offset) {
        int totalSegments = segments.size();
        int step = GameConfig.SAMPLES_PER_UNIT;
        float scale = GameConfig.RENDER_SCALE;
        int colorIndex = colors.size() - 1;
        // Starts at the first sample of the last group and stops before group 0, so the head group
        // is not written. Each group takes a color from the end of colors, moving backwards, and
        // the third float of every vertex holds that color type instead of a depth. Five groups
        // give four quads, which is 72 floats.
        for (int i = totalSegments - step; i >= step; i -= step) {
            BodySegment segment = segments.get(i);
            float color = colors.get(colorIndex).intValue();
            colorIndex--;
            float x1 = segment.corner1X * scale;
            float x2 = segment.corner2X * scale;
            float x3 = segment.corner3X * scale;
            float x4 = segment.corner4X * scale;
            float y1 = segment.corner1Y * scale;
            float y2 = segment.corner2Y * scale;
            float y3 = segment.corner3Y * scale;
            float y4 = segment.corner4Y * scale;
            vertices[offset] = x2;
            vertices[offset + 1] = y2;
            vertices[offset + 2] = color;
            vertices[offset + 3] = x3;
            vertices[offset + 4] = y3;
            vertices[offset + 5] = color;
            vertices[offset + 6] = x4;
            vertices[offset + 7] = y4;
            vertices[offset + 8] = color;
            vertices[offset + 9] = x4;
            vertices[offset + 10] = y4;
            vertices[offset + 11] = color;
            vertices[offset + 12] = x1;
            vertices[offset + 13] = y1;
            vertices[offset + 14] = color;
            vertices[offset + 15] = x2;
            vertices[offset + 16] = y2;
            vertices[offset + 17] = color;
            offset += 18;
        }
    }

    public void forEachSegment(CellGrid grid) {
        int step = GameConfig.SAMPLES_PER_UNIT;
        // Unlike fillVertices, this loop reaches index 0, so it registers the head group too,
        // going from tail to head.
        for (int i = segments.size() - step; i >= 0; i -= step) {
            grid.addBody(segments.get(i));
        }
    }

    public void setPending(ArrayList<BodySegment> segments) {
        pendingSegments.clear();
        pendingSegments.addAll(segments);
    }

    /**
     * Replaces the live body with the body prepared by the spawn task, then recomputes radius and
     * scale for the new length.
     */
    public void restorePending() {
        // SnakeManager calls this only after SpawnTask has set state.ready, and the task sets
        // ready only after it calls setPending.
        segments.clear();
        segments.addAll(pendingSegments);
        refreshRadius();
    }
}
