/*
 * Keeps the logged-in user in two places: account fields in the login_user SharedPreferences,
 * written by saveUser and the setters, and an in-memory UserInfo that updateFromJson rebuilds from
 * each server user fetch. updateFromJson carries products, discounts and other values over from
 * the previous user when a reply lacks them, and it filters and sorts the products on offer. It
 * also starts a single one-second timer. On the shared current user, that timer ticks the energy
 * and free-play counters and at set points fetches the user again and refreshes whichever screen
 * is open. The timer stops itself once the current user is cleared.
 */
package com.seltatro.snake.module.user;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.activity.GameActivity;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.helper.config.ProductItem;
import com.seltatro.snake.helper.prefs.PreferenceManager;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.rtv.MetaData;
import com.seltatro.snake.rtv.RTVHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {
    private static final String PREFS_NAME = "login_user";
    /**
     * This runs when the class loads, so the application must already exist before any member is
     * touched; mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs = RTVHelper.getApplication().getSharedPreferences(PREFS_NAME, 0);
    private static UserInfo currentUser;

    /**
     * Writes all account fields in one editor, and commit blocks until they are stored; none of
     * the server-data fields of UserInfo are written.
     */
    public static void saveUser(UserInfo user) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(UserInfo.KEY_UID, user.uid);
        editor.putString(UserInfo.KEY_NICKNAME, user.nickname);
        editor.putInt(UserInfo.KEY_GENDER, user.gender);
        editor.putInt(UserInfo.KEY_AGE, user.age);
        editor.putString(UserInfo.KEY_AVATAR, user.avatar);
        editor.putLong(UserInfo.KEY_REGISTER_TIME, user.registerTime);
        editor.putString(UserInfo.KEY_REGISTER_DEVICE_ID, user.registerDeviceId);
        editor.putInt(UserInfo.KEY_REGISTER_PLATFORM, user.registerPlatform);
        editor.putString(UserInfo.KEY_QQ_UID, user.qqUid);
        editor.putString(UserInfo.KEY_WECHAT_UID, user.wechatUid);
        editor.putInt(UserInfo.KEY_COIN, user.coin);
        editor.putInt(UserInfo.KEY_DIAMOND, user.diamond);
        editor.putLong(UserInfo.KEY_NICKNAME_UPDATE_TIME, user.nicknameUpdateTime);
        editor.putInt(UserInfo.KEY_PUSH_CHANNEL, user.pushChannel);
        editor.putString(UserInfo.KEY_PUSH_ID, user.pushId);
        editor.putInt(UserInfo.KEY_LOGIN_TYPE, user.loginType);
        editor.putString(UserInfo.KEY_SID, user.sid);
        editor.commit();
    }

    public static UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * Replaces only the in-memory user; passing null makes the refresh timer cancel itself on its
     * next tick.
     */
    public static void setCurrentUser(UserInfo user) {
        UserSession.currentUser = user;
    }

    /**
     * All updateFromJson calls share this timer, and a new one is created only while it is null,
     * so repeated updates never run two timers.
     */
    private static Timer refreshTimer;

    /**
     * Builds a fresh UserInfo instead of editing the current one, so each field the reply omits
     * either comes from the copy-over below or keeps its UserInfo default. The new object replaces
     * currentUser only after parsing, and an exception inside the try block still ends with the
     * user filled so far being installed.
     */
    public static void updateFromJson(JSONObject j) {
        UserInfo u = new UserInfo();
        // These four values come only from the previous user; the product lists are the same list
        // objects, not copies.
        if (currentUser != null) {
            u.pricingCached = currentUser.pricingCached;
            u.normalProducts = currentUser.normalProducts;
            u.packProducts = currentUser.packProducts;
            u.useExactName = currentUser.useExactName;
        }
        // optString and optInt return an empty string or 0 for missing keys, so these four fields
        // never keep their UserInfo defaults.
        u.uid = j.optString("user");
        u.nickname = j.optString("nickname");
        u.energy = j.optInt("energy");
        u.freePlay = j.optInt("freeplay");
        // The account profile that saveUser and the setters below keep rides along.
        u.avatar = getAvatar();
        u.gender = prefs.getInt(UserInfo.KEY_GENDER, 0);
        u.age = prefs.getInt(UserInfo.KEY_AGE, 0);
        u.nicknameUpdateTime = prefs.getLong(UserInfo.KEY_NICKNAME_UPDATE_TIME, 0);
        // Free skins are added before the server's list, so they pass the selected-skin check
        // further down.
        for (int sk : ConfigManager.getInstance().getFreeSkinIds()) {
            u.skins.add(sk);
        }
        try {
            // A missing unlimitedbest or limitedbest counts as no best yet, a missing userskins
            // as no owned skins, so the fields after them are still read.
            JSONObject unlimitedBest = j.optJSONObject("unlimitedbest");
            if (unlimitedBest == null) unlimitedBest = new JSONObject();
            u.unlimitedBestCount = unlimitedBest.optInt("count");
            // A count of 0 shows the placeholder text instead of the server nickname; for example,
            // {"count":12,"nickname":"a"} keeps "a", while {} gives count 0 and the placeholder.
            u.unlimitedBestName = u.unlimitedBestCount == 0 ? "虚位以待" : unlimitedBest.optString("nickname");
            JSONObject limitedBest = j.optJSONObject("limitedbest");
            if (limitedBest == null) limitedBest = new JSONObject();
            u.limitedBestCount = limitedBest.optInt("count");
            u.limitedBestName = u.limitedBestCount == 0 ? "虚位以待" : limitedBest.optString("nickname");
            JSONArray skins = j.optJSONArray("userskins");
            // getInt throws on a non-numeric entry, and that skips every later field in this try
            // block, leaving them at their defaults.
            for (int i = 0; skins != null && i < skins.length(); ++i) {
                u.skins.add(skins.getInt(i));
            }
            u.unlimitedScore = j.optInt("unlimitedscore");
            u.limitedScore = j.optInt("limitedscore");

            JSONArray ques = j.optJSONArray("ques");
            if (ques != null) {
                for (int i = 0; i < ques.length(); ++i) {
                    u.questions.add(ques.optString(i));
                }
            }

            u.purchases = j.optJSONObject("purchases");
            // Only a reply that has purchases rebuilds the product lists; otherwise the previous
            // purchases object and lists stay.
            if (u.purchases != null) {
                u.normalProducts.clear();
                u.packProducts.clear();
                // Each key must also exist in the config's purchase table. A missing key makes get
                // return null and getAsJsonObject throw, and the inner catch logs it, so only that
                // product is dropped.
                for (Iterator<String> i = u.purchases.keys(); i.hasNext(); ) {
                    String key = i.next();
                    try {
                        // Keys containing the pack prefix go to packProducts and the rest to
                        // normalProducts. Both build the item from the config entry plus the
                        // server count for that key.
                        if (!key.contains("com.seltatro.hptcs.pack")) {
                            // The Gson entry is reparsed as an org.json object through its string
                            // form, so the opt getters give defaults for any fields it lacks.
                            JSONObject p = new JSONObject(ConfigManager.getInstance().getPurchasesJson().get(key).getAsJsonObject().toString());
                            u.normalProducts.add(new ProductItem(key, p.optString("name"), p.optString("exactName"), p.optString("description"), p.optString("extra"), p.optInt("amount"), p.optInt("price"), p.optInt("original"), u.purchases.optInt(key), p.optString("tip"), p.optString("eventId")));
                        } else {
                            JSONObject p = new JSONObject(ConfigManager.getInstance().getPurchasesJson().get(key).getAsJsonObject().toString());
                            u.packProducts.add(new ProductItem(key, p.optString("name"), p.optString("exactName"), p.optString("description"), p.optString("extra"), p.optInt("amount"), p.optInt("price"), p.optInt("original"), u.purchases.optInt(key), p.optString("tip"), p.optString("eventId")));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both lists are sorted by ascending price, and equal prices keep their earlier
                // order because Collections.sort is stable.
                Collections.sort(u.normalProducts, new Comparator<ProductItem>() {
                    @Override
                    public int compare(ProductItem o1, ProductItem o2) {
                        if (o1.price > o2.price) {
                            return 1;
                        } else if (o1.price < o2.price) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                Collections.sort(u.packProducts, new Comparator<ProductItem>() {
                    @Override
                    public int compare(ProductItem o1, ProductItem o2) {
                        if (o1.price > o2.price) {
                            return 1;
                        } else if (o1.price < o2.price) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                // Manifest meta-data decides whether exactName replaces the shown name and sets
                // the price ceiling; the defaults are false and 648.
                u.useExactName = MetaData.getMetaData().getBoolean("exactName", false);
                int maxPrice = MetaData.getMetaData().getInt("maxPrice", 648);
                // Removing at i and then decrementing i rechecks the item that moved into slot i.
                // For example, prices [6, 700, 800] with maxPrice 648 leave [6].
                for (int i = 0; i < u.normalProducts.size(); ++i) {
                    ProductItem p = u.normalProducts.get(i);
                    if (u.useExactName && !TextUtils.isEmpty(p.exactName)) {
                        p.name = p.exactName;
                    }
                    if (p.price > maxPrice) {
                        u.normalProducts.remove(i);
                        --i;
                    }
                }
                for (int i = 0; i < u.packProducts.size(); ++i) {
                    ProductItem p = u.packProducts.get(i);
                    if (u.useExactName && !TextUtils.isEmpty(p.exactName)) {
                        p.name = p.exactName;
                    }
                    if (p.price > maxPrice) {
                        u.packProducts.remove(i);
                        --i;
                    }
                }
            } else if (currentUser != null) {
                u.purchases = currentUser.purchases;
            }

            // discounts and activities fall back to the previous user's value when the reply lacks
            // them. freeads, contact and contact2 do the same below through the exception thrown
            // by the strict getters, and without a previous user they become 0 or empty.
            u.discounts = j.optJSONObject("discounts");
            if (u.discounts == null && currentUser != null) {
                u.discounts = currentUser.discounts;
            }

            // -2 marks that no skin change is pending. A stored id is a local choice: it is taken,
            // reset to -2 before the call so it is sent only once, and passed to changeSkin.
            // Without one, the server's skin is used.
            int newSkinId = PreferenceManager.getInstance().getInt("skin_id", -2);
            if (newSkinId == -2) {
                u.selectedSkin = j.optInt("skin");
            } else {
                PreferenceManager.getInstance().putInt("skin_id", -2);
                u.selectedSkin = newSkinId;
                // The result only goes to the log, and u.selectedSkin already holds the new id
                // whatever changeSkin reports.
                RTVHelper.getInstance().changeSkin(newSkinId, new ResultCallback() {
                    @Override
                    public <T> void complete(T result, Exception e) {
                        Log.d("changeskin", "done: " + result);
                        Log.e("changeskin", "done: ", e);
                    }
                });
            }
            // This runs after both branches, so a pending or server skin that is not in skins
            // becomes -1, and a pending choice is already cleared by then.
            if (!u.skins.contains(u.selectedSkin)) {
                u.selectedSkin = -1;
            }
            try {
                u.freeAds = j.getInt("freeads");
            } catch (JSONException e) {
                if (currentUser != null) {
                    u.freeAds = currentUser.freeAds;
                } else {
                    u.freeAds = 0;
                }
            }
            try {
                u.contact = j.getString("contact");
            } catch (JSONException e) {
                if (currentUser != null) {
                    u.contact = currentUser.contact;
                } else {
                    u.contact = "";
                }
            }
            try {
                u.contact2 = j.getString("contact2");
            } catch (JSONException e) {
                if (currentUser != null) {
                    u.contact2 = currentUser.contact2;
                } else {
                    u.contact2 = "";
                }
            }
            u.activities = j.optJSONArray("activities");
            if (u.activities == null && currentUser != null) {
                u.activities = currentUser.activities;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // currentUser is set before the timer is created, so the first tick, which the zero delay
        // runs at once on the timer thread, sees the new user.
        currentUser = u;
        // The cap is getMaxEnergy() points of getSecPerEnergy() seconds each; with 60 seconds
        // and 5 points energy stops at 300.
        final int perSeconds = ConfigManager.getInstance().getSecPerEnergy();
        // getSecPerEnergy must not be 0, because the modulo in the timer would then throw on the
        // timer thread.
        final int maxEnergy = ConfigManager.getInstance().getMaxEnergy() * perSeconds;
        // 每秒更新体力和倒计时, 到点时从服务器重新拉取用户数据
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // The task runs every 1000 ms on the Timer's background thread, so screen work is
            // posted with runOnUiThread.
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                // armed and schedule delay a fetch by two ticks. The tick that hits a trigger sets
                // armed, the next tick turns armed into schedule, and the tick after that performs
                // the fetch.
                private boolean armed = false;
                private boolean schedule = false;

                @Override
                public void run() {
                    if (currentUser != null) {
                        if (schedule) {
                            schedule = false;
                            // A fetch is made for each screen whose instance is alive, so with
                            // both alive there are two fetches, and each refreshes its own screen.
                            if (HomeActivity.getInstance() != null) {
                                RTVHelper.getInstance().fetchUser(new ResultCallback() {
                                    @Override
                                    public <T> void complete(T result, Exception e) {
                                        Log.d("DialogUtil", "user " + result);
                                        // The result is checked by its string form only; a failed
                                        // fetch gives null, which is skipped.
                                        if (!"false".equals(String.valueOf(result)) && !"null".equals(String.valueOf(result))) {
                                            UserSession.updateFromJson((JSONObject) result);
                                        }
                                        HomeActivity a = HomeActivity.getInstance();
                                        if (a != null) {
                                            // The view refresh is posted to the UI thread, and the
                                            // instance is looked up again there in case the
                                            // activity has gone by then.
                                            a.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    HomeActivity a = HomeActivity.getInstance();
                                                    if (a != null) {
                                                        a.homeView.refreshData();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                            if (GameActivity.getInstance() != null) {
                                RTVHelper.getInstance().fetchUser(new ResultCallback() {
                                    @Override
                                    public <T> void complete(T result, Exception e) {
                                        Log.d("DialogUtil", "user " + result);
                                        if (!"false".equals(String.valueOf(result)) && !"null".equals(String.valueOf(result))) {
                                            UserSession.updateFromJson((JSONObject) result);
                                        }
                                        GameActivity a = GameActivity.getInstance();
                                        if (a != null) {
                                            a.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    GameActivity a = GameActivity.getInstance();
                                                    if (a != null) {
                                                        a.resetGameOverViews();
                                                    }
                                                }
                                            });
                                        }

                                    }
                                });
                            }
                        }
                        if (armed) {
                            armed = false;
                            schedule = true;
                        }
                        // Energy counts seconds and stops at maxEnergy, where energy % perSeconds
                        // is 0, so a full bar no longer triggers a fetch by itself.
                        if (currentUser.energy < maxEnergy) {
                            ++currentUser.energy;
                        }
                        if (currentUser.freePlay > 0) {
                            --currentUser.freePlay;
                        }
                        // A fetch is armed one second before each point completes or when free
                        // play reaches 1; for example, with 60 seconds per point, energy 119 gives
                        // 119 % 60 = 59 and arms it.
                        if (currentUser.energy % perSeconds == perSeconds - 1 || currentUser.freePlay == 1) {
                            armed = true;
                        }
                    } else {
                        // With the field nulled here, the next updateFromJson starts a new timer.
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                }
            }, 0, 1000);
        }
    }


    /**
     * Only the preference changes. The in-memory user keeps its nickname until the next
     * updateFromJson, which takes the nickname from the reply.
     */
    public static void setNickname(String nickname) {
        prefs.edit().putString(UserInfo.KEY_NICKNAME, nickname).commit();
    }

    /**
     * A current user must exist; the preference is committed first and then currentUser is
     * updated. updateFromJson reads gender, age and avatar back from these same preferences.
     */
    public static void setGender(int gender) {
        prefs.edit().putInt(UserInfo.KEY_GENDER, gender).commit();
        currentUser.gender = gender;
    }

    public static void setAvatar(String avatar) {
        prefs.edit().putString(UserInfo.KEY_AVATAR, avatar).commit();
        currentUser.avatar = avatar;
    }

    public static void setAge(int age) {
        prefs.edit().putInt(UserInfo.KEY_AGE, age).commit();
        currentUser.age = age;
    }

    public static String getUid() {
        return prefs.getString(UserInfo.KEY_UID, "");
    }

    public static int getCoin() {
        return prefs.getInt(UserInfo.KEY_COIN, 0);
    }

    /**
     * The read, the add and the write are separate steps; for example, 120 stored and addCoin(30)
     * stores 150, and a negative amount subtracts.
     */
    public static void addCoin(int coin) {
        prefs.edit().putInt(UserInfo.KEY_COIN, getCoin() + coin).commit();
    }

    public static int getDiamond() {
        return prefs.getInt(UserInfo.KEY_DIAMOND, 0);
    }

    public static void addDiamond(int diamond) {
        prefs.edit().putInt(UserInfo.KEY_DIAMOND, getDiamond() + diamond).commit();
    }

    public static String getSid() {
        return prefs.getString(UserInfo.KEY_SID, "");
    }

    public static String getAvatar() {
        return prefs.getString(UserInfo.KEY_AVATAR, "");
    }

    /**
     * A missing login type counts as a guest login.
     */
    public static int getLoginType() {
        return prefs.getInt(UserInfo.KEY_LOGIN_TYPE, UserInfo.LOGIN_TYPE_GUEST);
    }

    public static boolean isGuestLogin() {
        return getLoginType() == UserInfo.LOGIN_TYPE_GUEST;
    }

    public static boolean isQqLogin() {
        return getLoginType() == UserInfo.LOGIN_TYPE_QQ;
    }

    public static boolean isWechatLogin() {
        return getLoginType() == UserInfo.LOGIN_TYPE_WECHAT;
    }

    /**
     * Logged in means saveUser has stored a non-empty uid; an absent or empty uid means logged
     * out.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getUid());
    }

    /**
     * Kept under its own key, which saveUser never writes; LoginResponseHandler sets it on each
     * guest login.
     */
    public static void setVisitorNick(String nick) {
        prefs.edit().putString("visitor_nick", nick).commit();
    }

    public static String getVisitorNick() {
        return prefs.getString("visitor_nick", "");
    }
}
