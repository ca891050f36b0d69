/*
 * Holds one user's account profile and game state. The KEY_ constants are the preference keys
 * under which UserSession saves and reads the profile fields. saveUser does not write the fields
 * after the server-data marker; updateFromJson fills them from a user fetch. Field initialisers
 * give the values used when a source leaves a field unset.
 */
package com.seltatro.snake.module.user;

import com.seltatro.snake.helper.config.ProductItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfo {
    public static final String KEY_UID = "uid";
    public static final String KEY_NICKNAME = "nickname";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_AGE = "age";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_REGISTER_TIME = "register_time";
    public static final String KEY_REGISTER_DEVICE_ID = "register_device_id";
    public static final String KEY_REGISTER_PLATFORM = "register_platform";
    public static final String KEY_QQ_UID = "qq_uid";
    public static final String KEY_WECHAT_UID = "wechat_uid";
    public static final String KEY_COIN = "coin";
    public static final String KEY_DIAMOND = "diamond";
    public static final String KEY_NICKNAME_UPDATE_TIME = "nickname_update_time";
    public static final String KEY_PUSH_CHANNEL = "push_channel";
    public static final String KEY_PUSH_ID = "push_id";
    public static final String KEY_LOGIN_TYPE = "login_type";
    public static final String KEY_SID = "sid";
    /**
     * Login type codes are stored under KEY_LOGIN_TYPE, and getLoginType returns LOGIN_TYPE_GUEST
     * when none has been saved.
     */
    public static final int LOGIN_TYPE_GUEST = 1;
    public static final int LOGIN_TYPE_QQ = 2;
    public static final int LOGIN_TYPE_WECHAT = 3;
    public String uid = "";
    public int coin;
    public int diamond;
    public String nickname = "snake";
    public int gender;
    public int age;
    public String avatar = "";
    public String registerDeviceId = "";
    public int registerPlatform;
    public String qqUid = "";
    public String wechatUid = "";
    public long nicknameUpdateTime;
    public int pushChannel;
    public String pushId = "";
    public long registerTime;
    public int loginType = UserInfo.LOGIN_TYPE_GUEST; // 1 游客
    public String sid = "";

    /*-----------------------服务器返回数据-------------------------*/
    public int energy = 3000;
    /**
     * The refresh timer in UserSession lowers freePlay by one each second while it is above zero,
     * and raises energy, just above, by one each second up to its cap.
     */
    public int freePlay = 0;
    public String unlimitedBestName = "无尽的蛇王";
    public int unlimitedBestCount = 9999;
    public String limitedBestName = "无尽的蛇王";
    public int limitedBestCount = 999;
    /**
     * -1 means no skin is selected; updateFromJson resets it to -1 whenever the chosen id is not
     * in skins.
     */
    public int selectedSkin = -1;
    /**
     * updateFromJson puts the config's free skin ids in this list first, then the ids the server
     * reports as owned, so free skins always count as owned.
     */
    public ArrayList<Integer> skins = new ArrayList<Integer>();
    public int unlimitedScore = 0;
    public int limitedScore = 0;
    public ArrayList<String> questions = new ArrayList<String>();
    /**
     * Maps a product key to a server count, which becomes the last ProductItem argument; it stays
     * null when no reply and no earlier user supplied it.
     */
    public JSONObject purchases;
    public JSONObject discounts;
    public boolean pricingCached;
    public ArrayList<ProductItem> normalProducts = new ArrayList<ProductItem>();
    public ArrayList<ProductItem> packProducts = new ArrayList<ProductItem>();
    public boolean useExactName;
    public int freeAds = 0;
    public String contact = "";
    public String contact2 = "";
    public JSONArray activities;

    /**
     * gender 1 is male and 2 is female; 0, the preference default, is neither.
     */
    public boolean isMale() {
        return gender == 1;
    }

    public boolean isFemale() {
        return gender == 2;
    }
}
