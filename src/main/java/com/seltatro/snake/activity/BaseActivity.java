/*
 * Forwards every lifecycle hook of each subclassed screen to the RTV SDK's activity dispatcher.
 * Each hook calls super first and then tells the SDK. Back press is the one exception: the SDK
 * hears of it before super.onBackPressed finishes the screen. Activity results are wrapped in an
 * SdkParamStore and sent as one SDK event, whose callback only logs errors.
 */
package com.seltatro.snake.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.seltatro.rtvsdk.RtvKeys;
import com.seltatro.rtvsdk.RtvSdk;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.rtv.SdkParamStore;

/**
 * Base of the app's screens: passes the activity lifecycle to the RTV SDK, and activity results
 * (ads shown, payments) to its modules through the "onActivityResult" event.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RtvSdk.getInstance().getActivity().dispatchActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        RtvSdk.getInstance().getActivity().dispatchActivityStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        RtvSdk.getInstance().getActivity().dispatchActivityRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RtvSdk.getInstance().getActivity().dispatchActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RtvSdk.getInstance().getActivity().dispatchActivityPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        RtvSdk.getInstance().getActivity().dispatchActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RtvSdk.getInstance().getActivity().dispatchActivityDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        RtvSdk.getInstance().getActivity().dispatchActivityNewIntent(this, intent);
    }

    @Override
    public void onBackPressed() {
        // Dispatched before super, while the activity is still not finishing.
        RtvSdk.getInstance().getActivity().dispatchActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fresh store for each result carries the request code, result code and data to the
        // modules.
        SdkParamStore params = new SdkParamStore(this);
        params.setPayResult(requestCode, resultCode, data);
        // A module error is logged, not rethrown, so a bad result cannot take the screen down.
        RtvSdk.getInstance().event(RtvKeys.EVENT_ACTIVITY_RESULT, params, new ResultCallback() {
            @Override
            public <T> void complete(T result, Exception e) {
                if (e != null)
                    Log.e("BaseActivity", "onActivityResult", e);
            }
        });
    }
}
