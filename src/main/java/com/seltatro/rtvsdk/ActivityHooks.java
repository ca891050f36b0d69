/*
 * Turns Activity lifecycle callbacks into calls to RtvSdk.event, each carrying a fixed event name
 * from RtvKeys and a one-off ParamSource over that call's arguments. The source answers
 * RtvKeys.CONTEXT_KEY with the activity, a literal extra key where the callback has one ("bundle"
 * or "intent"), and null for any other key. Every dispatch passes ResultCallback.NO_OP_CALLBACK,
 * so whatever the module reports back is dropped.
 */
package com.seltatro.rtvsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.seltatro.rtvsdk.common.ParamSource;
import com.seltatro.rtvsdk.common.ResultCallback;

public class ActivityHooks {
    private final RtvSdk sdk;

    /**
     * Built only from within the package, as RtvSdk does for each of its instances; a null sdk is
     * rejected here with a RuntimeException rather than on the first dispatch.
     */
    ActivityHooks(RtvSdk sdk) {
        this.sdk = sdk;
        if (sdk == null)
            throw new RuntimeException("RTVActivity init failed");
    }

    public void dispatchActivityCreated(final Activity activity, final Bundle savedInstanceState) {
        // The anonymous source captures activity and savedInstanceState by reference, so a module
        // reading them after this call returns still sees these same objects.
        this.sdk.event(RtvKeys.EVENT_ACTIVITY_CREATED, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                // Keys are compared with equals called on the constant, so a null key falls
                // through to null rather than throwing.
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return activity;
                } else if ("bundle".equals(key)) {
                    return savedInstanceState;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }

    public void dispatchActivityDestroy(final Activity activity) {
        // The destroy event uses RtvKeys.EVENT_ACTIVITY_DESTROY, whose string a module must match
        // exactly as it is spelled there.
        this.sdk.event(RtvKeys.EVENT_ACTIVITY_DESTROY, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return activity;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }

    public void dispatchActivityStart(final Activity activity) {
        this.sdk.event(RtvKeys.EVENT_ACTIVITY_START, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return activity;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }

    /**
     * Resume, stop, pause, restart and back-press follow the same shape as start: only CONTEXT_KEY
     * yields a value.
     */
    public void dispatchActivityResume(final Activity activity) {
        this.sdk.event(RtvKeys.EVENT_ACTIVITY_RESUME, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return activity;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }

    public void dispatchActivityStop(final Activity activity) {
        this.sdk.event(RtvKeys.EVENT_ACTIVITY_STOP, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return activity;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }

    public void dispatchActivityPause(final Activity activity) {
        this.sdk.event(RtvKeys.EVENT_ACTIVITY_PAUSE, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return activity;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }

    public void dispatchActivityRestart(final Activity activity) {
        this.sdk.event(RtvKeys.EVENT_ACTIVITY_RESTART, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return activity;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }

    /**
     * Besides the activity, this source answers "intent" with the new Intent; that key is a plain
     * literal, not an RtvKeys constant.
     */
    public void dispatchActivityNewIntent(final Activity activity, final Intent intent) {
        this.sdk.event(RtvKeys.EVENT_ACTIVITY_NEW_INTENT, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return activity;
                } else if ("intent".equals(key)) {
                    return intent;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }

    public void dispatchActivityBackPressed(final Activity activity) {
        this.sdk.event(RtvKeys.EVENT_ACTIVITY_BACK_PRESSED, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return activity;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }
}
