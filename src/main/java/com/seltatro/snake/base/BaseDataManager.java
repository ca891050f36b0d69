package com.seltatro.snake.base;

import com.seltatro.snake.helper.util.FileUtil;

/**
 * A manager whose data is kept in one file (FileUtil, under filesDir/user0).
 */
public abstract class BaseDataManager {
    public abstract String getStorageName();

    public abstract void initLocalData();

    /**
     * The path is the storage name itself; FileUtil places it.
     */
    protected String getFilePath() {
        return getStorageName();
    }

    protected void saveData(String content) {
        // Replaces the whole file with content.
        FileUtil.writeFile(getStorageName(), content);
    }
}
