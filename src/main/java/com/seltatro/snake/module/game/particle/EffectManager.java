/*
 * Keeps the list of wreck particles, adds them when a snake dies or one at a time, and ages,
 * retires and draws them each frame. updateAll walks the list and removes wrecks that have
 * finished flying to an eater or have outlived TTL_FRAMES. It builds one quad per remaining wreck
 * for a particle batch that is made on first use.
 */
package com.seltatro.snake.module.game.particle;

import com.seltatro.snake.module.game.ai.BodySegment;
import com.seltatro.snake.module.game.ai.CellGrid;
import com.seltatro.snake.module.game.ai.GameConfig;
import com.seltatro.snake.module.game.ai.MeshBuilder;
import com.seltatro.snake.module.game.ai.Snake;
import com.seltatro.snake.module.game.gl.MultiTextureBatch;
import com.seltatro.snake.module.game.util.DisplayUtil;
import com.seltatro.snake.module.game.util.Geometry;

import java.util.ArrayList;
import java.util.Random;

/**
 * The wrecks that dead snakes (and boosting ones) leave behind. Each is worth one unit of length
 * and is gone once eaten or after FOOD_TTL seconds.
 */
public class EffectManager {

    private static final float SIZE = Geometry.scale(DisplayUtil.dpToPx(16));
    /**
     * Seconds become frames at 60 frames a second; age counts frames only while a wreck is ready.
     */
    private static final int TTL_FRAMES = GameConfig.FOOD_TTL * 60;

    private final CellGrid grid;
    final ArrayList<Particle> wrecks = new ArrayList<>();
    private final Random random = new Random();
    private MultiTextureBatch batch;
    private float[] vertices = new float[0];

    public EffectManager(CellGrid grid) {
        this.grid = grid;
    }

    /** One wreck every two units of the dead snake's body. */
    public void addBurst(Snake dead) {
        ArrayList<BodySegment> segments = dead.body.segments;
        // Steps by 2 × SAMPLES_PER_UNIT segments: with 4 samples a unit, a 40-segment body drops
        // wrecks at segments 0, 8, 16, 24 and 32.
        for (int i = 0; i < segments.size(); i += 2 * GameConfig.SAMPLES_PER_UNIT) {
            addWreck(segments.get(i).centerX, segments.get(i).centerY);
        }
    }

    public void addWreck(float x, float y) {
        // Each wreck takes one of the seven wreck slots, 1..7, at random.
        wrecks.add(new Particle(x, y, MultiTextureBatch.WRECK + random.nextInt(MultiTextureBatch.WRECK_KINDS)));
    }

    public void attachBuffers() {
        grid.addWrecks(wrecks);
    }

    public void updateAll() {
        int n = wrecks.size();
        // Sized for all current wrecks plus 100 spare quads.
        if (vertices.length < n * 18) {
            vertices = new float[n * 18 + 100 * 18];
        }
        int k = 0;
        // Walks backwards, so removing index i leaves the lower indices still to visit unchanged.
        for (int i = n - 1; i >= 0; i--) {
            Particle wreck = wrecks.get(i);
            // The short-circuits matter: a taken wreck is drawn at its flight position until fly
            // reports arrival, and age grows only while a wreck is ready.
            if ((wreck.state == Particle.TAKEN && wreck.fly()) || (wreck.isReady() && ++wreck.age > TTL_FRAMES)) {
                wrecks.remove(i);
                continue;
            }
            MeshBuilder.buildRect(vertices, k++ * 18, wreck.x, wreck.y, SIZE, SIZE, wreck.texture);
        }
        if (batch == null) {
            batch = MultiTextureBatch.forParticles();
        }
        batch.draw(vertices, k * 6);
    }

    public void resetAll() {
        wrecks.clear();
    }
}
