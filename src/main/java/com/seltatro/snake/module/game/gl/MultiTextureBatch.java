/*
 * Uploads up to eleven bitmaps as GL textures, one per texture index, and draws a vertex array
 * whose quads mix those indices in one buffer. Each draw copies the vertices into a direct buffer
 * and pairs them with a UV buffer that repeats one quad's pattern. It then makes one pass per
 * loaded image, and the fragment shader discards every fragment whose vertex index is not the
 * pass's index, so each pass paints only its own quads. Textures are created on the first draw;
 * release drops them, and the next draw uploads them again.
 */
package com.seltatro.snake.module.game.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.seltatro.snake.module.game.skin.SkinData;
import com.seltatro.snake.module.game.skin.SkinPool;
import com.seltatro.snake.module.game.util.GLMatrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Textures of one skin and the quads drawn with them. Each vertex is (x, y, texture index), six
 * vertices a quad, as SnakeBody.fillVertices and MeshBuilder write them; the quad corners come in
 * the same order in all of them, so one UV pattern fits every quad.
 */
public class MultiTextureBatch {

    /** Texture indices: snake head and tail (body frames use SkinData.DEFAULT_TYPES). */
    public static final int HEAD = 1;
    public static final int TAIL = 2;
    /** Texture indices of the particle batch: food, and WRECK_KINDS wreck frames. */
    public static final int FOOD = 0;
    public static final int WRECK = 1;
    public static final int WRECK_KINDS = 7;

    /**
     * Eleven texture slots; every index written into images must be below this.
     */
    private static final int UNITS = 11;
    /**
     * UVs for the six vertices of one quad, two floats each, repeated through the whole uvs buffer
     * so that vertex n takes pair n mod 6.
     */
    private static final float[] QUAD_UV = {0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0};
    /**
     * vIndex is the third vertex component; it is interpolated, but it stays constant over a quad
     * whose corners all carry the same index.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMatrix;\n"
                    + "attribute vec3 aPosition;\n"
                    + "attribute vec2 aUv;\n"
                    + "varying vec2 vUv;\n"
                    + "varying float vIndex;\n"
                    + "void main() {\n"
                    + "  gl_Position = uMatrix * vec4(aPosition.xy, 0.0, 1.0);\n"
                    + "  vUv = aUv;\n"
                    + "  vIndex = aPosition.z;\n"
                    + "}";
    /**
     * The 0.5 tolerance absorbs interpolation error: with uIndex 3, a fragment with vIndex 3.0 is
     * drawn and one with 2.0 or 4.0 is discarded.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "uniform float uIndex;\n"
                    + "varying vec2 vUv;\n"
                    + "varying float vIndex;\n"
                    + "void main() {\n"
                    + "  if (abs(vIndex - uIndex) > 0.5) discard;\n"
                    + "  gl_FragColor = texture2D(uTexture, vUv);\n"
                    + "}";

    public final SkinData skin;
    /**
     * Slots without a bitmap stay null, and both upload and draw skip them.
     */
    private final Bitmap[] images = new Bitmap[UNITS];
    private int[] textures;
    private FloatBuffer positions;
    private FloatBuffer uvs;

    /** The head, tail and body frames of a snake skin (SkinData.loadAssets). */
    public MultiTextureBatch(SkinData skin) {
        this.skin = skin;
        // frames[0] is not used here; 1 and 2 are head and tail, and the rest are body frames.
        Object[] frames = skin.loadAssets("");
        images[HEAD] = (Bitmap) frames[1];
        images[TAIL] = (Bitmap) frames[2];
        // Stops at whichever runs out first, the frames or DEFAULT_TYPES; frame k lands in slot
        // DEFAULT_TYPES[k - 3].
        for (int k = 3; k < frames.length && k - 3 < SkinData.DEFAULT_TYPES.length; k++) {
            images[SkinData.DEFAULT_TYPES[k - 3]] = (Bitmap) frames[k];
        }
    }

    /** One image at index 0. */
    public MultiTextureBatch(Bitmap image) {
        // With no skin, the image sits in slot 0, so only vertices carrying index 0 show it.
        this.skin = null;
        images[0] = image;
    }

    /** Food and wreck images of a skin (SkinData.buildFrames: wreck frames, then the food). */
    public static MultiTextureBatch forParticles() {
        SkinData skin = SkinPool.getInstance().pickWeighted();
        Object[] frames = skin.buildFrames();
        // The last frame is the food and goes to slot 0.
        MultiTextureBatch batch = new MultiTextureBatch((Bitmap) frames[frames.length - 1]);
        // Wreck slots 1..7 cycle through the other frames: with four frames in all, slots 1..7 get
        // frames 0,1,2,0,1,2,0. A lone food frame leaves the wreck slots empty.
        for (int i = 0; i < WRECK_KINDS && frames.length > 1; i++) {
            batch.images[WRECK + i] = (Bitmap) frames[i % (frames.length - 1)];
        }
        return batch;
    }

    /** Draws count vertices; the higher texture indices first, so the head ends on top. */
    public void draw(float[] vertices, int count) {
        if (count == 0) {
            return;
        }
        // Textures are made here, on the thread that issues the draw calls, and not in the
        // constructor.
        if (textures == null) {
            upload();
        }
        // Grows with room for 600 more vertices (100 quads), so a slowly rising count does not
        // reallocate every frame. The UV buffer is filled only at this point, since its pattern
        // never changes.
        if (positions == null || positions.capacity() < count * 3) {
            positions = newBuffer(count * 3 + 1800);
            uvs = newBuffer(count * 2 + 1200);
            // count is a multiple of six and 1200 a multiple of 12, so the buffer holds whole
            // patterns.
            while (uvs.hasRemaining()) {
                uvs.put(QUAD_UV, 0, Math.min(QUAD_UV.length, uvs.remaining()));
            }
        }
        positions.clear();
        // Rewinds to 0 after the put, so GL reads from the first vertex.
        positions.put(vertices, 0, count * 3).position(0);
        uvs.position(0);

        int program = ShaderCache.getInstance().getProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int uv = GLES20.glGetAttribLocation(program, "aUv");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, GLMatrix.getFinalMatrix(), 0);
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(uv, 2, GLES20.GL_FLOAT, false, 0, uvs);
        GLES20.glEnableVertexAttribArray(uv);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        int index = GLES20.glGetUniformLocation(program, "uIndex");
        // Higher slots are drawn first, so where quads overlap a lower index covers a higher one;
        // each pass sends every vertex and lets the shader keep its own.
        for (int i = UNITS - 1; i >= 0; i--) {
            if (images[i] != null) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                GLES20.glUniform1f(index, i);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
            }
        }
    }

    public void release() {
        if (textures != null) {
            // Deletes all eleven names, including those of empty slots, because upload generated
            // them too.
            GLES20.glDeleteTextures(UNITS, textures, 0);
            textures = null;
        }
    }

    private void upload() {
        // Names are generated for every slot, but only loaded slots get parameters and pixels.
        textures = new int[UNITS];
        GLES20.glGenTextures(UNITS, textures, 0);
        for (int i = 0; i < UNITS; i++) {
            if (images[i] != null) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, images[i], 0);
            }
        }
    }

    private static FloatBuffer newBuffer(int floats) {
        // glVertexAttribPointer needs direct, native-order buffers for client-side arrays; each
        // float takes 4 bytes.
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
