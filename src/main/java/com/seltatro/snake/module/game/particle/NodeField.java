/*
 * Holds a fixed set of 1000 food pellets scattered at random over the arena, and draws them each
 * frame. Each frame fly moves a taken pellet; once it arrives, place puts it at a new random spot
 * and makes it ready. The count never changes, so the vertex array never grows.
 */
package com.seltatro.snake.module.game.particle;

import com.seltatro.snake.module.game.ai.CellGrid;
import com.seltatro.snake.module.game.ai.GameConfig;
import com.seltatro.snake.module.game.ai.MeshBuilder;
import com.seltatro.snake.module.game.ai.SnakeAi;
import com.seltatro.snake.module.game.gl.MultiTextureBatch;
import com.seltatro.snake.module.game.util.DisplayUtil;
import com.seltatro.snake.module.game.util.Geometry;

import java.util.ArrayList;
import java.util.Random;

/**
 * The food pellets spread over the arena. An eaten pellet flies into the eater's head and is
 * placed again somewhere else, so the amount of food stays the same.
 */
public class NodeField {

    private static final int COUNT = 1000;
    private static final float SIZE = Geometry.scale(DisplayUtil.dpToPx(10));

    ArrayList<Particle> nodes = new ArrayList<>();
    private final Random random = new Random();
    private MultiTextureBatch batch;
    /**
     * Fixed size: COUNT quads of 18 floats.
     */
    private float[] vertices = new float[COUNT * 18];

    public NodeField() {
        for (int i = 0; i < COUNT; i++) {
            nodes.add(new Particle(0, 0, MultiTextureBatch.FOOD));
        }
        scatterNodes();
    }

    public void scatterNodes() {
        for (Particle node : nodes) {
            place(node);
        }
    }

    private void place(Particle node) {
        // Keeps each pellet at least one scaled BODY_SPACING inside every arena edge.
        float margin = Geometry.scale(GameConfig.BODY_SPACING);
        node.x = SnakeAi.minX + margin + random.nextFloat() * (SnakeAi.maxX - SnakeAi.minX - 2 * margin);
        node.y = SnakeAi.minY + margin + random.nextFloat() * (SnakeAi.maxY - SnakeAi.minY - 2 * margin);
        node.state = Particle.READY;
    }

    public void addTo(CellGrid grid) {
        grid.addFoods(nodes);
    }

    public void draw() {
        int n = 0;
        for (Particle node : nodes) {
            // fly closes a third of the gap each frame and reports arrival after 8 frames, with
            // about 4% ((2/3)^8) of the gap left. The pellet placed again is drawn at its new spot
            // in the same frame.
            if (node.state == Particle.TAKEN && node.fly()) {
                place(node);
            }
            MeshBuilder.buildRect(vertices, n++ * 18, node.x, node.y, SIZE, SIZE, node.texture);
        }
        if (batch == null) {
            batch = MultiTextureBatch.forParticles();
        }
        batch.draw(vertices, n * 6);
    }
}
