/*
 * Holds the two game-mode codes and the timed-mode length, stores the chosen mode and the
 * remaining seconds in PreferenceManager, and formats seconds as a clock string.
 */
package com.seltatro.snake.module.game;

import com.seltatro.snake.helper.prefs.PreferenceManager;

public class GameMode {
    public static final int MODE_ENDLESS =1;
    public static final int MODE_TIMED = 2;
    public static final int TIMED_SECONDS = 5*60;//限时5分钟
    private static final String GAME_TYPE_KEY = "game_type";

    public static void setGameType(int gameType) {
        PreferenceManager.getInstance().putInt(GAME_TYPE_KEY, gameType);
    }

    public static int getGameType() {
        // When nothing has been saved yet, timed mode is the default.
        return PreferenceManager.getInstance().getInt(GAME_TYPE_KEY, MODE_TIMED);
    }

    public static String getModeName(int mode) {
        // Any value other than MODE_TIMED is named as endless.
        return mode == MODE_TIMED ? "限时模式" : "无尽模式";
    }

    public static String formatTime(int seconds) {
        int mod = (seconds % 60);
        // The minute part always gets one leading "0", and seconds below 10 are padded. For
        // example, 125 gives mod 5 and 125/60 = 2, so the result is "02:05".
        return "0" + (seconds / 60) + ":" + (mod < 10 ? "0" + mod : mod);
    }

    private static final String REMAIN_TIME_KEY = "REMAIN_TIME";

    public static void setRemainTime(int remainTime) {
        PreferenceManager.getInstance().putInt(REMAIN_TIME_KEY, remainTime);
    }
    public static int getRemainTime(){
        // With no saved value, this falls back to the full 300 seconds.
        return PreferenceManager.getInstance().getInt(REMAIN_TIME_KEY, TIMED_SECONDS);
    }

}
