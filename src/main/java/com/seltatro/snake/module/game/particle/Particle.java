package com.seltatro.snake.module.game.particle;

/**
 * One food pellet or wreck piece. State 0 can be eaten; 2 is taken and flies to the eater.
 */
public class Particle {

    public static final int READY = 0;
    public static final int TAKEN = 2;
    private static final int FLIGHT_FRAMES = 8;

    public float x, y;
    public int state;
    /** Texture index in the drawer's batch. */
    int texture;
    /** Frames since a wreck was dropped. */
    int age;
    private float targetX, targetY;
    private int flight;

    Particle(float x, float y, int texture) {
        this.x = x;
        this.y = y;
        this.texture = texture;
    }

    public boolean isReady() {
        return state == READY;
    }

    /**
     * Sets only the target. fly runs only while state is TAKEN, which this method does not set.
     */
    public void moveTo(float x, float y) {
        targetX = x;
        targetY = y;
        flight = 0;
    }

    /** Moves a taken particle toward its target; true once it has arrived. */
    boolean fly() {
        // Covers a third of the remaining gap each frame. After 8 frames, (2/3)^8, about 4%, of
        // the starting distance is left.
        x += (targetX - x) / 3;
        y += (targetY - y) / 3;
        return ++flight >= FLIGHT_FRAMES;
    }
}
