/*
 * Holds one leaderboard row; Gson fills it by the field names name, avatarUrl and score.
 */
package com.seltatro.snake.module.model;

public class RankEntry {

    public String name, avatarUrl;
    public int score;

    public RankEntry(String name, String avatarUrl, int score) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.score = score;
    }
}
