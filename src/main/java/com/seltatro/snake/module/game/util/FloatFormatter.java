/*
 * Formats a float to a set number of decimals, with a dot separator under any device locale.
 */
package com.seltatro.snake.module.game.util;

import java.util.Locale;

public class FloatFormatter {

    public static String format(float v, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", v);
    }
}
