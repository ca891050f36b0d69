package com.seltatro.snake.module.game.skin;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.seltatro.snake.helper.config.SkinLoadUtil;
import com.seltatro.snake.module.game.names.AssetPaths;

import java.util.ArrayList;

public class SkinData {

    public static final float MIN_SCALE = 0.0F;
    public static final float MAX_SCALE = 1.0F;

    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_DOUBLE = 2;
    public static final int TYPE_QUAD = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_SEVEN = 7;
    public static final int TYPE_EIGHT = 8;
    public static final int TYPE_NINE = 9;
    public static final int TYPE_TEN = 10;

    public static int[] DEFAULT_TYPES = new int[]{4, 5, 6, 7, 8, 9, 10};

    public static final int MODE_SPLIT = 2;
    public static final int MODE_INDEX = 1;
    public static final int MODE_ASSET = 3;
    public int id;
    public String name;
    public float filterEdge = 0;
    public float headScaleX;
    public float headScaleY;
    public float tailScaleX;
    public float tailScaleY;
    public String headPath;
    public String tailPath;
    public String foodPath;
    public ArrayList<String> frameNames = new ArrayList<>();
    public ArrayList<String> wreckPaths = new ArrayList<>();
    public int[] frameIndices;
    public float headAnchorY;
    public int headIndex;
    public int tailIndex;
    public int[] bodyIndices;
    public int weight;
    public int frameIndex;
    public int display = 0;
    public int mode = MODE_SPLIT;

    public SkinData() {
    }

    public SkinData(int id, int headIndex, int[] bodyIndices, int tailIndex, int[] frameIndices) {
        this.id = id;
        this.headIndex = headIndex;
        this.bodyIndices = bodyIndices;
        this.tailIndex = tailIndex;
        this.frameIndices = frameIndices;
    }

    public void setFilterEdge(float filterEdge) {
        this.filterEdge = filterEdge;
    }

    public void setHeadScale(float scaleX, float scaleY) {
        this.headScaleX = scaleX;
        this.headScaleY = scaleY;
    }

    public void setHeadAnchorY(float headAnchorY) {
        this.headAnchorY = headAnchorY;
    }

    public void setTailScale(float scaleX, float scaleY) {
        this.tailScaleX = scaleX;
        this.tailScaleY = scaleY;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public Object[] loadAssets(String basePath) {
        // Index mode returns the index layout and every other mode loads bitmaps. Both layouts
        // put the resolved base path at index 0, head at 1, tail at 2 and body frames from 3 on.
        return isIndexMode() ? buildSpriteFrames(basePath) : buildBitmapFrames(basePath);
    }

    public Object[] buildFrames() {
        return isIndexMode() ? buildIndexFrames() : buildAssetFrames();
    }

    public int getFrameCount() {
        // Index mode counts body sprite indices; other modes count body image names, so
        // frameNames must be set before this is called.
        return isIndexMode() ? bodyIndices.length : frameNames.size();
    }

    public int getTotalFrames() {
        // An empty wreck list falls back to the body frame count, so asset frames then come
        // only from frameNames.
        return isIndexMode() ? frameIndices.length : (wreckPaths.size() == 0 ? getFrameCount() : wreckPaths.size());
    }

    /**
     * Result length is body count plus 3; with 4 body indices the array holds 7 entries.
     */
    private Object[] buildSpriteFrames(String basePath) {
        int frameCount = getFrameCount();
        Object[] frames = new Object[frameCount + 3];
        frames[0] = AssetPaths.resolve(basePath);
        frames[1] = headIndex;
        frames[2] = tailIndex;
        for (int i = 0; i < frameCount; i++) {
            frames[i + 3] = bodyIndices[i];
        }
        return frames;
    }

    /**
     * Loads head, tail and each body image in order; a null head, tail or first body bitmap fails
     * below when its size is read.
     */
    private Object[] buildBitmapFrames(String basePath) {
        int frameCount = getFrameCount();
        Object[] frames = new Object[frameCount + 3];
        frames[0] = AssetPaths.resolve(basePath);
        Bitmap headBitmap = SkinLoadUtil.loadBitmap(headPath);
        Bitmap tailBitmap = SkinLoadUtil.loadBitmap(tailPath);
        frames[1] = headBitmap;
        frames[2] = tailBitmap;
        // Used only if there are no body frames; the first body frame replaces both values.
        int frameWidth = 100;
        int frameHeight = 100;
        for (int i = 0; i < frameCount; i++) {
            Bitmap frame = SkinLoadUtil.loadBitmap(frameNames.get(i));
            frames[i + 3] = frame;
            if (i == 0) {
                frameWidth = frame.getWidth();
                frameHeight = frame.getHeight();
            }
        }
        // Head and tail sizes relative to the first body frame
        headScaleX = 1.0f * headBitmap.getWidth() / frameWidth;
        headScaleY = 1.0f * headBitmap.getHeight() / frameHeight;
        tailScaleX = 1.0f * tailBitmap.getWidth() / frameWidth;
        tailScaleY = 1.0f * tailBitmap.getHeight() / frameHeight;
        return frames;
    }

    private Object[] buildIndexFrames() {
        // The last slot carries frameIndex after all frame indices, so the array is one longer
        // than frameIndices.
        Object[] frames = new Object[frameIndices.length + 1];
        for (int i = 0; i < frameIndices.length; i++) {
            frames[i] = frameIndices[i];
        }
        frames[frameIndices.length] = frameIndex;
        return frames;
    }

    /**
     * Each slot up to total uses a wreck image when one exists, else the body name at the same
     * index. An empty wreck path falls back to the first body frame. The extra final slot holds
     * the foodPath bitmap.
     */
    private Object[] buildAssetFrames() {
        int total = getTotalFrames();
        Object[] frames = new Object[total + 1];
        int wreckCount = wreckPaths.size();
        for (int i = 0; i < total; i++) {
            String path;
            if (i < wreckCount) {
                path = wreckPaths.get(i);
                if (TextUtils.isEmpty(path)) {
                    path = frameNames.get(0);
                }
            } else {
                // Needs frameNames to be at least as long as total when wreck images are fewer than
                // body frames.
                path = frameNames.get(i);
            }
            frames[i] = SkinLoadUtil.loadBitmap(path);
        }
        frames[total] = SkinLoadUtil.loadBitmap(foodPath);
        return frames;
    }

    private boolean isIndexMode() {
        return mode == MODE_INDEX;
    }
}
