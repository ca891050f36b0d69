/*
 * Grid of byte cells stored row by row, so every accessor takes (x, y) but indexes cells[y][x].
 * getCells hands out the live backing array, which MaskScorer reads directly, so writes through it
 * change the matrix.
 */
package com.seltatro.qrcode;

/**
 * Matrix structure in which Byte 0 == WHITE, Byte 1 == BLACK and any other value is EMPTY.
 */
public final class ByteMatrix {

    private final byte[][] cells;
    private final int width;
    private final int height;

    public ByteMatrix(int width, int height) {
        // Rows come first: the outer array has height entries, each of width bytes, and every cell
        // starts at 0.
        cells = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public byte get(int x, int y) {
        return cells[y][x];
    }

    public byte[][] getCells() {
        return cells;
    }

    public void set(int x, int y, byte value) {
        cells[y][x] = value;
    }

    public void setInt(int x, int y, int value) {
        // Keeps only the low eight bits, so for example 257 is stored as 1.
        cells[y][x] = (byte) value;
    }

    public void setBoolean(int x, int y, boolean value) {
        cells[y][x] = (byte) (value ? 1 : 0);
    }

    public void fill(byte value) {
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                cells[y][x] = value;
            }
        }
    }

    @Override
    public String toString() {
        // Each cell prints as two characters, a space then the digit or a second space for any
        // other value, and each row ends with a newline.
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                switch (cells[y][x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
