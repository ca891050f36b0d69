package com.seltatro.snake.module.game.ai;

/**
 * Life, respawn and move state of one snake.
 */
public class SnakeState {

    public boolean alive = true;
    public boolean active = true;
    /** Set by the spawn task on the executor thread, read on the GL thread. */
    public volatile boolean ready;
    public boolean spawning;
    public int timer;
    /** Frames left in which collisions are ignored. */
    public int invincibleFrames;
    /** Move mode: 1 normal, 2 boost (two samples a frame). */
    public int speed = 1;
    /**
     * Both getScore and getKillCount return this field, so the score and the kill count can never
     * differ.
     */
    int kills;
    int idleFrames;

    /** The result shown and reported as the kill count. */
    public int getScore() {
        return kills;
    }

    public int getKillCount() {
        return kills;
    }

    /**
     * Back to mode 1, one sample a frame.
     */
    public void stopBoost() {
        speed = 1;
    }

    public void tickIdle() {
        idleFrames++;
    }
}
