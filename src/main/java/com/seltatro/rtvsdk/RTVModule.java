/*
 * Contract for the backend that RtvSdk loads or receives: login, purchase, logout, events and ads
 * arrive with a ParamSource and report back through a ResultCallback.
 */
package com.seltatro.rtvsdk;

import com.seltatro.rtvsdk.common.ParamSource;
import com.seltatro.rtvsdk.common.ResultCallback;

public interface RTVModule {
    void prepare(ParamSource params, ResultCallback callback);
    void event(String event, ParamSource params, ResultCallback callback);
    boolean isLogined();
    void login(ParamSource params, ResultCallback callback);
    void purchase(ParamSource params, ResultCallback callback);
    void logout(ParamSource params, ResultCallback callback);
	boolean canPurchase();
	void showads(ParamSource params, ResultCallback callback);
}
