/*
 * Draws the arena floor. A 32×32 bitmap with a one-pixel rim in a second colour is made once, then
 * stretched every frame over each grid cell through a single-texture batch.
 */
package com.seltatro.snake.module.game.map;

import android.content.Context;
import android.graphics.Bitmap;

import com.seltatro.snake.R;
import com.seltatro.snake.module.game.ai.CellGrid;
import com.seltatro.snake.module.game.ai.GameConfig;
import com.seltatro.snake.module.game.ai.MeshBuilder;
import com.seltatro.snake.module.game.gl.MultiTextureBatch;

/**
 * The arena floor: one tile per grid cell, each with a lighter rim, so the movement shows.
 */
public class MapRect {

    private static final int TILE = 32;
    /**
     * One quad for each cell of the square grid.
     */
    private static final int CELLS = GameConfig.GRID_SIZE * GameConfig.GRID_SIZE;

    private final MultiTextureBatch batch;
    /**
     * 18 floats a quad: six vertices of (x, y, index).
     */
    private final float[] vertices = new float[CELLS * 18];

    public MapRect(Context context) {
        int[] pixels = new int[TILE * TILE];
        for (int i = 0; i < pixels.length; i++) {
            int x = i % TILE, y = i / TILE;
            // A pixel on any edge of the tile, where x or y is 0 or 31, takes the line colour.
            boolean rim = x == 0 || y == 0 || x == TILE - 1 || y == TILE - 1;
            pixels[i] = context.getResources().getColor(rim ? R.color.game_floor_line : R.color.game_floor);
        }
        batch = new MultiTextureBatch(Bitmap.createBitmap(pixels, TILE, TILE, Bitmap.Config.ARGB_8888));
    }

    public void draw() {
        for (int i = 0; i < CELLS; i++) {
            // Each quad's centre is half a cell right of columnX and half a cell below rowY; every
            // quad uses index 0, the batch's only image.
            MeshBuilder.buildRect(vertices, i * 18, CellGrid.columnX(i) + CellGrid.cellWidth / 2,
                    CellGrid.rowY(i) - CellGrid.cellHeight / 2, CellGrid.cellWidth, CellGrid.cellHeight, 0);
        }
        batch.draw(vertices, CELLS * 6);
    }
}
