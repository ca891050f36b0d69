/*
 * Hosts the Weibo share flow. onCreate posts the share only when the static startShare flag is
 * set, and then clears the flag. The activity stays open when posting succeeds, and the plugin's
 * reply arrives later through onNewIntent. That reply is decoded by the plugin, which shows a
 * toast for known codes and finishes the activity.
 */
package com.seltatro.snake.module.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.manager.ConfigManager;
import com.seltatro.snake.module.manager.PluginManager;
import com.seltatro.snake.module.share.callback.ShareCallback;

public class SinaShareActivity extends Activity{

    /**
     * This static flag is shared across instances. onCreate reads it once and always resets it to
     * false, so a recreated activity does not share a second time.
     */
    public static boolean startShare = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("999","----->SinaShareActivity onCreate savedInstanceState=" + savedInstanceState + " start_share=" + startShare);

        if(startShare){
            String shareUrl = getIntent().getStringExtra("share_url");
            // A missing or empty share_url extra falls back to the configured share URL.
            shareUrl = TextUtils.isEmpty(shareUrl) ?  ConfigManager.getInstance().getShareUrl() : shareUrl;

            // The title, text and URL are joined with no separator between them.
            boolean shareOk = PluginManager.getInstance().shareToWeibo(this, "",  ConfigManager.getInstance().getShareTitle() + ConfigManager.getInstance().getShareText() + shareUrl, null);

            // On failure there is no response to wait for, so the activity closes right away.
            if(!shareOk){
                finish();
            }
        }

        startShare = false;
    }

    private void handleResponse(Intent intent){
        Log.i("999","----->SinaShareActivity handleResponse");
        PluginManager.getInstance().handleWeiboResponse(this, "", intent, new ShareCallback() {

            @Override
            public void onResult(int code, String info) {
                // Result codes reported by the share plugin
                if (code == 1) {
                    ToastUtil.show("");
                } else if (code == 3) {
                    ToastUtil.show("");
                } else if (code == 2) {
                    ToastUtil.show("");
                }

                // finish runs for every code, including codes other than 1, 2 and 3, which show no
                // toast.
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The share response arrives as a new intent to this existing instance, not as a fresh
        // onCreate.
        handleResponse(intent);
        Log.i("999","----->SinaShareActivity onNewIntent");
    }
}
