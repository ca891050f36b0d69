/*
 * Builds random strings by decoding random two-byte pairs as GB2312 text, one character per pair.
 * Every character comes from a single lazily created Random seeded with the current time. The
 * length-range overload draws its length from a separate, fresh Random.
 */
package com.seltatro.snake.helper.util;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Random;

/**
 * 中文汉字生成器
 */

public class ChineseRandom {

    private static Random random = null;

    /**
     * Creates the shared Random on first use; later calls reuse it.
     */
    private static Random getRandom() {
        if (null == random) {
            random = new Random(new Date().getTime());
        }
        return random;
    }

    /**
     * 生成一个随机汉字
     * */
    public static String randomChar() {
        String str = null;
        int hightPos, lowPos; // 定义高低位
        Random rnd = getRandom();
        // nextInt(39) gives 0..38, so the high byte is 176..214, and nextInt(93) gives 0..92, so
        // the low byte is 161..253. Both draws are already non-negative.
        hightPos = (176 + Math.abs(rnd.nextInt(39)));  // 获取高位值
        lowPos = (161 + Math.abs(rnd.nextInt(93)));    // 获取低位值
        byte[] b = new byte[2];
        // Values above 127 wrap to negative bytes; only the bit pattern matters to the decoder.
        b[0] = (new Integer(hightPos).byteValue());
        b[1] = (new Integer(lowPos).byteValue());
        try {
            // If the charset is unsupported, the stack trace is printed and null is returned.
            str = new String(b, "GB2312");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }

        return str;
    }

    /**
     * 生成指定的长度的随机汉字
     * */
    public static String randomChars(int len) {
        String res = "";
        // A len of zero or less returns "".
        while (len > 0) {
            res += randomChar();
            len--;
        }
        return res;
    }

    /**
     * 根据最小，最大长度生成随机汉字
     * */
    public static String randomChars(int minLen, int maxLen) {
        Random rand = new Random();
        // Draws 0..maxLen and retries by recursion while the draw is below minLen, so the length
        // is uniform over minLen..maxLen. Example: minLen 2 and maxLen 5 give a length of 2, 3, 4
        // or 5.
        int randomNum = rand.nextInt(maxLen + 1);
        if (randomNum < minLen) {
            return randomChars(minLen, maxLen);
        } else {
            String res = "";
            for (int i = 0; i < randomNum; i++) {
                res += randomChar();
            }
            return res;
        }
    }

    /**
     * Prints one sample from each generator.
     */
    public static void main(String[] args) {
        System.out.println(randomChar());
        System.out.println(randomChars(20));
        System.out.println(randomChars(2, 5));
    }

}
