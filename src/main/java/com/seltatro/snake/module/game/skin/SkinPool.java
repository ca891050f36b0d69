/*
 * Keeps one lazily created set of skins built from the skin configs held by ConfigManager.
 * setSkins copies each config into a split-mode SkinData. It keeps every skin for lookup by id,
 * and keeps the displayed ones with their summed weights for random choice. findByType serves a
 * requested id, and pickWeighted draws a displayed skin with a chance proportional to its weight.
 */
package com.seltatro.snake.module.game.skin;

import com.seltatro.snake.helper.config.SkinConfig;
import com.seltatro.snake.module.manager.ConfigManager;

import java.util.ArrayList;
import java.util.Random;

public class SkinPool {

    private ArrayList<SkinData> skins = new ArrayList<>();
    private ArrayList<SkinData> enabledSkins = new ArrayList<>();
    private int totalWeight = 100;
    private static SkinPool instance;
    private static Random random = new Random();

    private static float[] UNIT_QUAD = new float[]{
            0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 1};

    private SkinPool() {
        loadSkins();
    }

    public static SkinPool getInstance() {
        if (instance == null) {
            instance = new SkinPool();
        }
        return instance;
    }

    private void loadSkins() {
        setSkins(ConfigManager.getInstance().getSkins());
    }

    public void setSkins(ArrayList<SkinConfig> skinList) {
        skins.clear();
        enabledSkins.clear();
        // Rebuilds totalWeight from the displayed skins only, replacing the starting value of 100.
        totalWeight = 0;
        for (int i = 0, skinCount = skinList.size(); i < skinCount; i++) {
            SkinConfig skinConfig = skinList.get(i);
            SkinData skinData = new SkinData();
            skinData.mode = SkinData.MODE_SPLIT;
            skinData.id = skinConfig.skinId;
            skinData.name = skinConfig.name;
            skinData.headPath = skinConfig.snakeHeadImgUrl;
            // The lists are assigned by reference, so the SkinData and the config share them.
            skinData.frameNames = skinConfig.snakeBodyImgUrls;
            skinData.tailPath = skinConfig.snakeTailImgUrl;
            skinData.wreckPaths = skinConfig.snakeWreckImgUrls;
            skinData.foodPath = skinConfig.snakeFoodImgUrl;
            skinData.filterEdge = skinConfig.needFilterEdge;
            skinData.headAnchorY = skinConfig.snakeHeadAnchorYPos;
            skinData.weight = skinConfig.useProbability;
            skinData.display = skinConfig.isDisplay;
            if (skinConfig.isDisplayed()) {
                enabledSkins.add(skinData);
                totalWeight += skinConfig.useProbability;
            }
            skins.add(skinData);
        }
    }

    public SkinData findByType(int type) {
        for (SkinData skin : skins) {
            if (skin.id == type) {
                return skin;
            }
        }
        // Fall back to a random one of the first five skins
        type = 1 + random.nextInt(5);
        for (SkinData skin : skins) {
            if (skin.id == type) {
                return skin;
            }
        }
        // This last fallback needs skins to be non-empty.
        return skins.get(0);
    }

    // Picks a displayed skin with probability proportional to its weight
    public SkinData pickWeighted() {
        // Needs totalWeight above 0, or nextInt throws. Weights 50, 30 and 20 map draws 0 to 49,
        // 50 to 79 and 80 to 99 to the three skins in order.
        int randomValue = random.nextInt(totalWeight);
        int cumulative = 0;
        for (int i = 0, skinCount = enabledSkins.size(); i < skinCount; i++) {
            SkinData skin = enabledSkins.get(i);
            if (randomValue < cumulative + skin.weight) {
                return skin;
            }
            cumulative += skin.weight;
        }
        return enabledSkins.get(0);
    }
}
