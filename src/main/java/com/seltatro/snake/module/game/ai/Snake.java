package com.seltatro.snake.module.game.ai;

import com.seltatro.snake.module.game.gl.MultiTextureBatch;
import com.seltatro.snake.module.game.particle.EffectManager;
import com.seltatro.snake.module.game.skin.SkinData;
import com.seltatro.snake.module.game.util.DisplayUtil;
import com.seltatro.snake.module.game.util.Geometry;

/**
 * One snake: the player's or an AI's. Moves one body sample a frame (two while boosting).
 */
public class Snake {

    /** Distance between body samples, in px; the head moves this far each frame. */
    public static final float SEGMENT_SPACING = DisplayUtil.scaleSize(GameConfig.getStartSpeed());
    /** Frames of boost that cost one unit of length. */
    private static final int BOOST_COST_FRAMES = GameConfig.TICK_MS * 60 / 1000;

    public String nickName;
    public SkinData skin;
    public MultiTextureBatch batch;
    public SnakeState state = new SnakeState();
    public Heading heading = new Heading();
    public SnakeBody body;
    public boolean ai;
    /** False for the player, whose length sets the zoom of the whole view. */
    public boolean fixedScale;

    private int foodEaten;
    /**
     * Never reset when a boost ends, so the first cost of a new boost can come early.
     */
    private int boostFrames;
    /**
     * Reused between frames and only ever grown.
     */
    private float[] vertices = new float[0];

    public Snake(String name, SkinData skin, MultiTextureBatch batch) {
        this.nickName = name;
        this.skin = skin;
        this.batch = batch;
        this.body = new SnakeBody(this);
    }

    public int getLength() {
        return body.getLength();
    }

    public int getScore() {
        // The score is simply the length.
        return body.getLength();
    }

    public int getLevel() {
        // The level counts body samples, not units of length.
        return body.segments.size();
    }

    public void die() {
        state.alive = false;
        state.active = false;
        state.stopBoost();
    }

    public void update(EffectManager fx) {
        // Recomputed every frame from ai.
        fixedScale = ai;
        if (!state.alive) {
            // A dead snake stops moving but keeps its body.
            heading.velocityX = 0;
            heading.velocityY = 0;
            return;
        }
        if (state.invincibleFrames > 0) {
            state.invincibleFrames--;
        }
        // The heading steps first, so the new head sample uses this frame's velocity.
        heading.step(SEGMENT_SPACING);
        body.grow(heading.velocityX, heading.velocityY, state.speed, heading.angle);
        // Boosting costs one unit of length (left behind as a wreck) every BOOST_COST_FRAMES.
        if (state.speed == 2 && ++boostFrames % BOOST_COST_FRAMES == 0) {
            // The wreck is left where the tail sample was, before shrink removes it.
            BodySegment tail = body.segments.get(body.segments.size() - 1);
            fx.addWreck(tail.centerX, tail.centerY);
            body.shrink();
            // Boosting stops once the length falls to START_LENGTH, as startBoost requires more.
            if (body.getLength() <= GameConfig.START_LENGTH) {
                state.stopBoost();
            }
        }
    }

    /** Draws an AI snake. */
    public void refresh() {
        draw();
    }

    public void draw() {
        if (!state.alive) {
            return;
        }
        // A skin change releases the old batch and builds a new one.
        if (batch == null || batch.skin != skin) {
            if (batch != null) {
                batch.release();
            }
            batch = new MultiTextureBatch(skin);
        }
        int step = GameConfig.SAMPLES_PER_UNIT;
        // One quad per SAMPLES_PER_UNIT samples, less one. With 40 samples at 4 that is 9, plus
        // tail and head makes 11 quads: 198 floats, 6 vertices of 3 floats each.
        int quads = body.segments.size() / step - 1;
        int size = (quads + 2) * 18;
        if (vertices.length < size) {
            // Room for 36 spare quads, so growth does not reallocate every frame.
            vertices = new float[size + 36 * 18];
        }
        body.fillVertices(vertices, 0);
        BodySegment tail = body.getTail();
        // The tail quad goes in the slot after the body quads, and the head quad after that.
        MeshBuilder.buildArrow(vertices, quads * 18, tail.centerX, tail.centerY,
                body.radius * skin.tailScaleX, body.radius * skin.tailScaleY, tail.heading, MultiTextureBatch.TAIL);
        BodySegment head = body.getHead();
        MeshBuilder.buildArrow(vertices, (quads + 1) * 18, head.centerX, head.centerY,
                body.radius * skin.headScaleX, body.radius * skin.headScaleY, heading.angle, MultiTextureBatch.HEAD);
        batch.draw(vertices, (quads + 2) * 6);
    }

    /** Starts the speed boost, while the snake is long enough to pay for it. */
    public void startBoost() {
        // The length must be above START_LENGTH, the same floor at which update ends the boost.
        if (body.getLength() > GameConfig.START_LENGTH) {
            state.speed = 2;
        }
    }

    /** True when the point is on the screen round this snake's head. */
    public boolean isInView(float x, float y) {
        BodySegment head = body.getHead();
        // Within half a screen of the head on both axes.
        return Math.abs(x - head.centerX) <= Geometry.halfWidth && Math.abs(y - head.centerY) <= Geometry.halfHeight;
    }

    public void addKill() {
        state.kills++;
    }

    /** Every FOOD_PER_SPAWN pellets grow the body by one unit. */
    public void onFoodEaten() {
        // With FOOD_PER_SPAWN of 3, the 3rd, 6th and 9th pellets each add a unit.
        if (++foodEaten % GameConfig.FOOD_PER_SPAWN == 0) {
            body.appendSegments();
        }
    }

    public void onWreckEaten() {
        // A wreck grows the body at once.
        body.appendSegments();
    }

    public void resetTurn() {
        state.idleFrames = 0;
    }
}
