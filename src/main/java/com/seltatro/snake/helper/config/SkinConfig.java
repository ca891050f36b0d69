/*
 * Holds one snake skin's display data and image URLs, and ties selection to the current user's
 * session. Selection state lives in UserSession rather than in the skin, and changing it also
 * notifies RTVHelper.
 */
package com.seltatro.snake.helper.config;

import android.util.Log;

import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.rtv.RTVHelper;

import java.util.ArrayList;

public class SkinConfig {
    public boolean isSelected() {
        return skinId == getSelectedSkinId();
    }

    /**
     * Deselecting writes -1 even when a different skin is the selected one, so calling
     * setSelected(false) on any skin clears the current selection. The callback only logs the
     * result.
     */
    public void setSelected(boolean selected) {
        // -1 means no skin selected
        UserSession.getCurrentUser().selectedSkin = selected ? skinId : -1;
        RTVHelper.getInstance().changeSkin(selected? skinId : -1, new ResultCallback() {
            @Override
            public <T> void complete(T data, Exception error) {
                Log.d("changeskin", "done: " + data);
                Log.e("changeskin", "done: ",error);
            }
        });
    }

    public static int getSelectedSkinId() {
        return UserSession.getCurrentUser().selectedSkin;
    }



    public String name;
    public int skinId;// 皮肤id
    public int cost;//购买蛇皮价格
    public boolean inPack;
    public String headImgUrl;
    public String imgUrl;

    public float snakeHeadAnchorYPos;
    public String snakeHeadImgUrl;
    public ArrayList<String> snakeBodyImgUrls = new ArrayList<>();
    public String snakeTailImgUrl;
    public String snakeFoodImgUrl;
    public ArrayList<String> snakeWreckImgUrls = new ArrayList<>();
    public int needFilterEdge = 0;
    public int useProbability = 10;
    public int isDisplay = 0;
    public String extraText;

    /**
     * Counts one head, each body image, one tail, one food and each wreck image, which matches the
     * URLs loadSkins requests. For example, three body URLs and two wreck URLs give 1+3+1+1+2 = 8.
     */
    public int countItems() {
        return 1 + snakeBodyImgUrls.size() + 1 + 1 + snakeWreckImgUrls.size();
    }

    /**
     * Only the value 1 counts as displayed, so the default 0 hides the skin.
     */
    public boolean isDisplayed(){
        return this.isDisplay == 1 ;
    }
}
