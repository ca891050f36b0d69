/*
 * Turns Application callbacks into RtvSdk.event calls, each with an RtvKeys event name, a
 * ParamSource answering RtvKeys.CONTEXT_KEY with the application plus one literal extra key where
 * the callback has an argument, and ResultCallback.NO_OP_CALLBACK so any result is ignored.
 */
package com.seltatro.rtvsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import com.seltatro.rtvsdk.common.ParamSource;
import com.seltatro.rtvsdk.common.ResultCallback;

public final class ApplicationHooks {
    private final RtvSdk sdk;

    /**
     * Package-private like the ActivityHooks constructor; RtvSdk builds one per instance, and a
     * null sdk throws a RuntimeException at once.
     */
    ApplicationHooks(RtvSdk sdk) {
        this.sdk = sdk;
        if (sdk == null)
            throw new RuntimeException("RTVApplication init failed");
    }

    /**
     * Only CONTEXT_KEY yields a value; null comes back for every other key, including a null one.
     */
    public void dispatchApplicationCreated(final Application application) {
        this.sdk.event(RtvKeys.EVENT_APPLICATION_CREATED, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return application;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }

    /**
     * The new Configuration is exposed under the literal key "newConfig"; other keys except
     * CONTEXT_KEY give null.
     */
    public void dispatchConfigurationChanged(final Application application, final Configuration newConfig) {
        this.sdk.event(RtvKeys.EVENT_APPLICATION_CONFIGURATION_CHANGED, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return application;
                } else if ("newConfig".equals(key)) {
                    return newConfig;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }

    public void dispatchLowMemory(final Application application) {
        this.sdk.event(RtvKeys.EVENT_APPLICATION_LOW_MEMORY, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return application;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }

    /**
     * CONTEXT_KEY returns the application while "base" returns the separate base Context passed
     * in, so a module can tell the two apart.
     */
    public void dispatchAttachBaseContext(final Application application, final Context base) {
        this.sdk.event(RtvKeys.EVENT_APPLICATION_ATTACH_BASE_CONTEXT, new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return application;
                } else if ("base".equals(key)) {
                    return base;
                } else {
                    return null;
                }
            }
        }, ResultCallback.NO_OP_CALLBACK);
    }
}
