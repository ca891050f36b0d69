/*
 * Bridges the game's RTVHelper.RtvApi calls to RtvSdk and its game API module. login must run
 * first, because it reads the game id into the static gameId field that every later game API call
 * passes along. It then asks RtvSdk to log in two seconds later on the UI thread. pay and showads
 * hand RtvSdk an SdkParamStore built from the activity. The other methods put their arguments into
 * a string map and post it to a "games/hptcs/..." endpoint, passing the caller's callback straight
 * through except in nickname, which reshapes the response first.
 */
package com.seltatro.snake.rtvgame;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.seltatro.rtvsdk.RtvSdk;
import com.seltatro.rtvsdk.common.ParamSource;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.rtvsdk.rtvgame.RTVModuleImpl;
import com.seltatro.snake.rtv.RTVHelper;
import com.seltatro.snake.rtv.SdkParamStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RTVApiHelper implements RTVHelper.RtvApi {
    private static final String TAG = RTVApiHelper.class.getSimpleName();

    /**
     * Shared by all instances and null until login has read the game id; every endpoint call sends
     * whatever value it holds at that moment.
     */
    public static String gameId = null;

    /**
     * These are the only two mode strings play accepts; any other mode is refused before a request
     * is made.
     */
    public static final String GAMEMODE_LIMITED = "limited";
    public static final String GAMEMODE_UNLIMITED = "unlimited";

    @Override
    public void login(final Activity activity, final ResultCallback callback) {
            final ParamSource paramSource = new SdkParamStore(activity);
            RtvSdk.getInstance().getActivity().dispatchActivityCreated(activity, (Bundle) null);
                try {
                    // Read from the param store under "com.seltatro.gameid"; a failure is reported
                    // to the callback with a null result.
                    gameId = (String) paramSource.get("com.seltatro.gameid");
                } catch (Exception e) {
                    callback.complete(null, e);
                }
            // The Handler is created inside this runnable so that it binds to the UI thread's
            // looper; a no-argument Handler built on a thread without a looper would throw.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // log in two seconds later on the UI thread
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the param store captured when login was called, so the game id
                            // and the login parameters come from the same store.
                            RtvSdk.getInstance().login(paramSource, callback);
                        }
                    }, 2000);
                }
            });
    }

    @Override
    public void pay(Activity activity, String item, int amount, String extra, ResultCallback callback) {
        // Item, amount and extra reach the purchase inside the param store rather than as separate
        // arguments.
        SdkParamStore sdkParamStore = new SdkParamStore(activity);
        sdkParamStore.setPayParams(item, amount, extra);
        RtvSdk.getInstance().purchase(sdkParamStore, callback);
    }

    @Override
    public void showads(Activity activity, ResultCallback callback) {
        RtvSdk.getInstance().showAds(new SdkParamStore(activity), callback);
    }

    @Override
    public void nickname(String nickname, final ResultCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("nickname", nickname);
        // The response is turned into true on "done" or into the server message on "failed". A
        // failed request (a null response) hands on its exception. Any other result completes
        // nothing.
        RTVModuleImpl.getInstance().getGameApi().callGameApi(gameId, "games/hptcs/nickname", map,
                new ResultCallback() {
                    @Override
                    public <T> void complete(T t, Exception exception) {
                            JSONObject json = (JSONObject) t;
                            if(json == null){
                                callback.complete(null, exception);
                            }else if("done".equals(json.optString("result"))){
                                callback.complete(true, null);
                            }else if("failed".equals(json.optString("result"))){
                                callback.complete(json.optString("msg"), null);
                            }
                    }
                });
    }

    @Override
    public void user(final ResultCallback callback) {
        // No parameters are sent, and the raw response goes straight to the callback.
        RTVModuleImpl.getInstance().getGameApi().callGameApi(gameId, "games/hptcs/user",null, callback);
    }

    @Override
    public void play(String mode, final ResultCallback callback) {
        // Example: "limited" or "unlimited" go on, while "endless" or null fail at once with a
        // RuntimeException and no request is sent.
        if (!GAMEMODE_LIMITED.equals(mode) && !GAMEMODE_UNLIMITED.equals(mode)) {
            callback.complete(null, new RuntimeException("not support game mode"));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mode", mode);
        RTVModuleImpl.getInstance().getGameApi().callGameApi(gameId, "games/hptcs/play", params, callback);
    }

    @Override
    public void report(String mode, int length, int kill, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("mode", mode);
        // Both counts are sent as decimal strings, the length under "count" and the kills under
        // "killed".
        params.put("count", String.valueOf(length));
        params.put("killed", String.valueOf(kill));
        RTVModuleImpl.getInstance().getGameApi().callGameApi(gameId, "games/hptcs/report", params, callback);
    }

    @Override
    public void skinbind(String orderid, int skin, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        // The order id goes out as "order" to the purchaseskin endpoint, together with the skin
        // number as text.
        params.put("order", orderid);
        params.put("skin", String.valueOf(skin));
        RTVModuleImpl.getInstance().getGameApi().callGameApi(gameId, "games/hptcs/purchaseskin", params, callback);
    }

    @Override
    public void reportques(String questionId, String answers, final ResultCallback callback) {

        Map<String, String> params = new HashMap<>();
        // The question id is sent as "ques" and the answers as "report".
        params.put("ques", questionId);
        params.put("report", answers);
        RTVModuleImpl.getInstance().getGameApi().callGameApi(gameId, "games/hptcs/ques", params, callback);
    }

    @Override
    public void changeskin(int skin, ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("skin", String.valueOf(skin));
        RTVModuleImpl.getInstance().getGameApi().callGameApi(gameId, "games/hptcs/changeskin", params, callback);
    }

    @Override
    public void checkrule(String skinRule, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        // checkrule and applyrule send the same "rule" parameter and differ only in endpoint.
        params.put("rule", skinRule);
        RTVModuleImpl.getInstance().getGameApi().callGameApi(gameId, "games/hptcs/checkrule", params, callback);
    }

    @Override
    public void applyrule(String skinRule, final ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("rule", skinRule);
        RTVModuleImpl.getInstance().getGameApi().callGameApi(gameId, "games/hptcs/applyrule", params, callback);
    }

    @Override
    public void freeads(String method, ResultCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        RTVModuleImpl.getInstance().getGameApi().callGameApi(gameId, "games/hptcs/freeads", params, callback);
    }
}
