/*
 * Scores a module matrix under four QR mask penalty rules: runs of equal cells, 2x2 same-valued
 * blocks, 1011101 finder-like patterns with a clear side, and how far the dark share strays from
 * half. Each scorer reads the live cells array from ByteMatrix and returns a weighted count. None
 * keeps state, so they can run in any order. maskMatches is a separate test of pattern 0 to 7 at
 * one cell.
 */
package com.seltatro.qrcode;

final class MaskScorer {

    private MaskScorer() {
    }

    private static final int PENALTY_N1 = 3;
    private static final int PENALTY_N2 = 3;
    private static final int PENALTY_N3 = 40;
    private static final int PENALTY_N4 = 10;

    /**
     * Sums the horizontal and vertical passes, so a cell can count in both a row run and a column
     * run.
     */
    static int runPenalty(ByteMatrix matrix) {
        return runPenalty(matrix, true) +
                runPenalty(matrix, false);
    }

    static int blockPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getCells();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        // Loops stop one short of each edge so the x + 1 and y + 1 neighbours stay in bounds;
        // overlapping squares count separately, so a 3x3 block of one value holds four squares and
        // scores 12.
        for (int y = 0; y < height - 1; ++y) {
            for (int x = 0; x < width - 1; ++x) {
                byte value = array[y][x];
                if (value == array[y][x + 1] && value == array[y + 1][x] &&
                        value == array[y + 1][x + 1]) {
                    ++penalty;
                }
            }
        }
        return PENALTY_N2 * penalty;
    }


    static int finderPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getCells();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int penalty = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte[] arrayY = array[y];
                // The x + 6 < width guard is tested first so the seven reads stay in bounds; the
                // match also needs the four cells before or after it to hold no dark cell.
                if (x + 6 < width &&
                        arrayY[x] == 1 &&
                        arrayY[x + 1] == 0 &&
                        arrayY[x + 2] == 1 &&
                        arrayY[x + 3] == 1 &&
                        arrayY[x + 4] == 1 &&
                        arrayY[x + 5] == 0 &&
                        arrayY[x + 6] == 1 &&
                        (isClearRange(arrayY, x - 4, x) || isClearRange(arrayY, x + 7, x + 11))) {
                    ++penalty;
                }
                // Same test down the column in the same pass, so one cell can start both a
                // horizontal and a vertical match.
                if (y + 6 < height &&
                        array[y][x] == 1 &&
                        array[y + 1][x] == 0 &&
                        array[y + 2][x] == 1 &&
                        array[y + 3][x] == 1 &&
                        array[y + 4][x] == 1 &&
                        array[y + 5][x] == 0 &&
                        array[y + 6][x] == 1 &&
                        (isClearColumnRange(array, x, y - 4, y) || isClearColumnRange(array, x, y + 7, y + 11))) {
                    ++penalty;
                }
            }
        }
        return PENALTY_N3 * penalty;
    }

    /**
     * Reports whether the row holds no 1 in [from, to); bounds are clipped to the row, so cells
     * past the edge count as clear and a range wholly outside, as for x = 0, returns true.
     */
    private static boolean isClearRange(byte[] row, int from, int to) {
        boolean result = true;
        from = Math.max(from, 0);
        to = Math.min(to, row.length);
        for (int x = from; x < to; ++x) {
            if (row[x] == 1) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Column form of isClearRange with the same clipping, reading row[column] from each row in
     * [from, to).
     */
    private static boolean isClearColumnRange(byte[][] rows, int column, int from, int to) {
        boolean result = true;
        from = Math.max(from, 0);
        to = Math.min(to, rows.length);
        for (int y = from; y < to; ++y) {
            byte[] row = rows[y];
            if (row[column] == 1) {
                result = false;
                break;
            }
        }
        return result;
    }

    static int darkRatioPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getCells();
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int darkCount = 0;
        for (int y = 0; y < height; ++y) {
            byte[] arrayY = array[y];
            for (int x = 0; x < width; ++x) {
                if (arrayY[x] == 1) {
                    ++darkCount;
                }
            }
        }
        int numTotalCells = matrix.getHeight() * matrix.getWidth();
        // Counts whole 5% steps of the dark share away from 50%: with 21x21 = 441 cells and 250
        // dark, |500 - 441| * 10 / 441 = 1, giving 10, while 220 dark gives |440 - 441| * 10 / 441
        // = 0.
        int fivePercentVariances = Math.abs(darkCount * 2 - numTotalCells) * 10 / numTotalCells;
        return fivePercentVariances * PENALTY_N4;
    }

    /**
     * Returns whether the condition of mask pattern 0 to 7 holds at column x, row y; any other
     * pattern throws IllegalArgumentException.
     */
    static boolean maskMatches(int pattern, int x, int y) {
        boolean res;
        switch (pattern) {
            case 0:
                res = ((y + x) & 0x1) == 0;
                break;
            case 1:
                res = (y & 0x1) == 0;
                break;
            case 2:
                res = x % 3 == 0;
                break;
            case 3:
                res = (y + x) % 3 == 0;
                break;
            case 4:
                // For example x = 4, y = 3 gives 3 / 2 + 4 / 3 = 1 + 1 = 2, which is even, so the
                // cell matches.
                res = (((y / 2) + (x / 3)) & 0x1) == 0;
                break;
            case 5:
                res = (((y * x) & 0x1) + ((y * x) % 3)) == 0;
                break;
            case 6:
                res = ((((y * x) & 0x1) + ((y * x) % 3)) & 0x1) == 0;
                break;
            case 7:
                res = ((((y + x) & 0x1) + ((y * x) % 3)) & 0x1) == 0;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + pattern);
        }

        return res;
    }

    // Penalizes runs of five or more equal cells along rows (rows == true) or columns.
    private static int runPenalty(ByteMatrix matrix, boolean rows) {
        int iLimit = rows ? matrix.getHeight() : matrix.getWidth();
        int jLimit = rows ? matrix.getWidth() : matrix.getHeight();
        byte[][] array = matrix.getCells();
        int count;
        int previousBit;
        int currentBit;

        int penalty = 0;
        for (int i = 0; i < iLimit; ++i) {
            // previousBit resets to -1 for each line, so runs never carry across line ends and a
            // first cell of 0 or 1 starts a fresh run.
            previousBit = -1;
            count = 0;
            for (int j = 0; j < jLimit; ++j) {
                currentBit = rows ? array[i][j] : array[j][i];
                if (currentBit == previousBit) {
                    count += 1;
                } else {
                    // A run is scored when it ends: five equal cells cost 3 and each extra cell
                    // adds 1, so a run of 7 costs 5.
                    if (count >= 5) {
                        penalty += PENALTY_N1 + (count - 5);
                    }
                    count = 1;
                    previousBit = currentBit;
                }
            }
            // Scores a run that reaches the end of the line, which the loop above never closes.
            if (count >= 5) {
                penalty += PENALTY_N1 + (count - 5);
            }
        }
        return penalty;
    }
}
