/*
 * Front door of the SDK: it holds one RTVModule and forwards login, purchase, logout, events, ads
 * and exit confirmation to it, while its ApplicationHooks and ActivityHooks feed lifecycle
 * callbacks in through event. The module is either loaded by class name from manifest meta-data
 * and prepared, or passed in ready-made. Each constructor stores itself as the static instance
 * that getInstance returns, so the latest construction wins.
 */
package com.seltatro.rtvsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import com.seltatro.rtvsdk.common.ParamSource;
import com.seltatro.rtvsdk.common.ResultCallback;

public final class RtvSdk {
    private final RTVModule module;
    private final ApplicationHooks application;
    private final ActivityHooks activity;

    private static RtvSdk instance = null;

    public RtvSdk(final Context context, final ParamSource params) throws Exception {
        // instance is assigned before anything else, so getInstance returns this object even if
        // module loading below throws.
        instance = this;

        this.application = new ApplicationHooks(this);
        this.activity = new ActivityHooks(this);

        // The module class name is read from the "RTVModule" manifest meta-data entry.
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String moduleName = info.metaData.getString("RTVModule");
        // The class must implement RTVModule and have a public no-argument constructor; a missing
        // meta-data entry gives null here and the load throws.
        this.module = (RTVModule) Class.forName(moduleName).newInstance();

        // The wrapper answers CONTEXT_KEY with the given context and passes every other key on to
        // params.
        this.module.prepare(new ParamSource() {
            @Override
            public Object get(String key) throws ParamException {
                if (RtvKeys.CONTEXT_KEY.equals(key)) {
                    return context;
                }
                return params.get(key);
            }
        }, new ResultCallback() {
            @Override
            public <T> void complete(T result, Exception e) {
                // The throw happens inside complete, so it leaves the constructor only when the
                // module reports failure before prepare returns.
                if (e != null) {
                    throw new RuntimeException("RTVApi prepare failed", e);
                }
            }
        });
    }

    /**
     * Uses the module as given and does not call prepare on it.
     */
    public RtvSdk(RTVModule module) {
        instance = this;

        this.application = new ApplicationHooks(this);
        this.activity = new ActivityHooks(this);

        this.module = module;
    }

    public static RtvSdk getInstance() {
        return instance;
    }

    public ApplicationHooks getApplication() {
        return application;
    }

    public ActivityHooks getActivity() {
        return activity;
    }

    public void login(ParamSource params, ResultCallback callback) {
        this.module.login(params, callback);
    }

    public void purchase(ParamSource params, ResultCallback callback) {
        this.module.purchase(params, callback);
    }

    public void logout(ParamSource params, ResultCallback callback) {
        this.module.logout(params, callback);
    }

    public void event(String event, ParamSource params, ResultCallback callback) {
        this.module.event(event, params, callback);
    }

    public void showAds(ParamSource params, ResultCallback callback){
        this.module.showads(params,callback);
    }

    /**
     * Asks the module whether the game may exit; it answers through its logout, and a Boolean true
     * means exit.
     */
    public void confirmExit(ParamSource params, ResultCallback callback) {
        this.module.logout(params, callback);
    }
}
