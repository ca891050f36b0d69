/*
 * Game-server module that sits in front of an optional platform module named by the RTVModule
 * meta-data entry. prepare builds the GameApiClient and the delegate. login, purchase, logout,
 * event and showads then go through the delegate or fall back to the game server. A purchase first
 * creates an order on the server with game/purchase. It then pays either through the delegate
 * followed by PaymentChecker verification, or through PaymentHandler, where a debug order skips
 * straight to verification. A time stamp blocks a new purchase while one is open, for up to three
 * minutes.
 */
package com.seltatro.rtvsdk.rtvgame;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.seltatro.rtvsdk.RTVModule;
import com.seltatro.rtvsdk.common.CodedException;
import com.seltatro.rtvsdk.common.ParamSource;
import com.seltatro.rtvsdk.common.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 游戏模块
public class RTVModuleImpl
        implements RTVModule
{
    /**
     * Set by the constructor, so getInstance returns the most recently created module, or null
     * before any is created.
     */
    private static RTVModuleImpl instance = null;

    /**
     * Created in prepare; isLogined and the login and purchase paths use it, so prepare must run
     * first.
     */
    private GameApiClient gameApi;

    /**
     * Stays null when the meta-data names no module, which sends login, purchase, logout, event
     * and showads down their fallback paths.
     */
    private RTVModule delegateModule; // 委托模块

    public RTVModuleImpl() {
        instance = this;
    }

    public static RTVModuleImpl getInstance() {
        return instance;
    }

    public GameApiClient getGameApi() {
        return gameApi;
    }

    @Override
    public void prepare(final ParamSource params, final ResultCallback callback) {
        try {
            Context context = (Context) params.get("context");
            String server = (String) params.get("com.seltatro.server");
            gameApi = new GameApiClient(context, server);

            // The proxy is set only when both an IP and a non-zero port are present; Bundle.getInt
            // gives 0 for a missing port.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                String proxyIP = ai.metaData.getString("RTVGameApiProxyIP");
                int proxyPort = ai.metaData.getInt("RTVGameApiProxyPort");
                if (proxyIP != null && proxyPort != 0) {
                    gameApi.setProxy(proxyIP, proxyPort);
                }

                String moduleClass = ai.metaData.getString("RTVModule");
                if (moduleClass != null) {
                    // The named class must implement RTVModule and have a public no-argument
                    // constructor; any failure here, such as a missing class, reaches the callback
                    // through the catch below.
                    delegateModule = (RTVModule) Class.forName(moduleClass).newInstance();
                    if (delegateModule != null) {
                        delegateModule.prepare(params, callback); // Delegate
                        // Returns so that the delegate's prepare answers the callback instead of
                        // this method, keeping it to one call.
                        return;
                    }
                }
            }

            callback.complete(true, null);
        } catch (Exception e) {
            callback.complete(null, e);
        }
    }

    @Override
    public void login(final ParamSource params, final ResultCallback callback) {
        if (delegateModule != null) {
            delegateModule.login(params, new ResultCallback() {
                @Override
                public <T> void complete(T result, Exception exception) {
                    // A failing lookup of the only-third-party flag leaves it false.
                    boolean only3rdAuth = false;
                    try {
                        only3rdAuth = "true".equals((String) params.get("com.seltatro.only3rdauth"));
                    } catch (ParamSource.ParamException e) {
                    }

                    Map<String, String> authData = null ;
                    // Only a Map result from the delegate counts as auth data for the game server;
                    // any other result becomes null.
                    if (result != null && result instanceof Map) {
                        authData = (Map<String, String>) result ;
                    }

                    // With only3rdauth set and no auth data, the delegate's result and exception
                    // go straight to the caller. In every other case the game-server login runs,
                    // and the delegate's exception is not passed on.
                    if (authData == null && only3rdAuth) {
                        callback.complete(result, exception);
                    } else {
                        _login(authData, params, callback);
                    }
                }
            });
        } else {
            _login(null, params, callback);
        }
    }

    /**
     * Logs in to the game server with the game id, the UMENG_CHANNEL value and any auth data; the
     * client reports to the callback.
     */
    private void _login(final Map<String, String> authData, final ParamSource params, final ResultCallback callback) {
        try {
            Context context = (Context) params.get("context");
            String gameId = (String) params.get("com.seltatro.gameid");
            String umengChannel = (String) params.get("UMENG_CHANNEL");

            gameApi.login(context, gameId, umengChannel, authData, callback);
        } catch (ParamSource.ParamException e) {
            callback.complete(null, e);
        }
    }

    @Override
    public boolean isLogined() {
        // Reads the game client's state, so it needs prepare to have run; canPurchase follows it.
        return gameApi.isLoggedIn();
    }

    @Override
    public boolean canPurchase() {
        return isLogined();
    }

    private long lastPurchaseTime = 0 ;
    @Override
    public void purchase(ParamSource params, final ResultCallback callback) {
        // A purchase started less than 180,000 ms (three minutes) ago is rejected: a call at
        // 1,100,000 after one at 1,000,000 gives 100,000, which is under the limit.
        if (System.currentTimeMillis() - lastPurchaseTime < 180_000) {
            callback.complete(null, new CodedException(R.string.err_purchase_not_finished));
        } else {
            lastPurchaseTime = System.currentTimeMillis();

            _purchaseBegin(params, new ResultCallback() {
                @Override
                public <T> void complete(T result, Exception exception) {
                    // Resets the time stamp when the purchase completes, so the three-minute block
                    // holds only while a purchase is open or was never completed.
                    lastPurchaseTime = 0 ;
                    callback.complete(result, exception);
                }
            });
        }
    }

    /**
     * Called from purchase in this code, which adds the time-stamp guard. The delegate path runs
     * only when a delegate exists and its canPurchase is true; otherwise the server path runs with
     * the pay.weixin flag set.
     */
    public void _purchaseBegin(final ParamSource params, final ResultCallback callback) {
        if (!isLogined()) {
            callback.complete(null, new CodedException(R.string.err_not_logined));
        } else if (delegateModule != null && delegateModule.canPurchase()) {
            _purchase(params, new ResultCallback() {
                @Override
                public <T> void complete(T result, Exception exception) {
                    if (exception != null) {
                        callback.complete(null, exception);
                        return;
                    }
                    // A successful order is a JSONObject whose result is "done" and which holds an
                    // order id and a product object with name, description and price.
                    JSONObject orderObject = (JSONObject) result;
                    if ("done".equals((orderObject.optString("result")))) {
                        final String orderId = orderObject.optString("order");
                        final JSONObject product = orderObject.optJSONObject("product");
                        final String name = product.optString("name");
                        final String description = product.optString("description");
                        final int price = product.optInt("price");
                        final JSONObject json = orderObject ;
                        // Layers lookups for the delegate: the order id and product fields first,
                        // then any top-level key of the order JSON as a string, then the caller's
                        // params. The price is an int, so 600 reaches the delegate as an Integer.
                        final ParamSource payParams = new ParamSource() {
                            @Override
                            public Object get(String key) throws ParamException {
                                if ("com.seltatro.orderid".equals(key)) {
                                    return orderId;
                                }

                                if ("com.seltatro.product.name".equals(key)) {
                                    return name;
                                }

                                if ("com.seltatro.product.description".equals(key)) {
                                    return description;
                                }

                                if ("com.seltatro.product.price".equals(key)) {
                                    return price;
                                }

                                if (json.has(key)) {
                                    return json.optString(key);
                                }

                                return params.get(key);
                            }
                        };

                        delegateModule.purchase(payParams, new ResultCallback() {
                            @Override
                            public <T> void complete(T result, Exception exception) {
                                // A non-null result must be a JSONObject with a state. "success"
                                // is verified with the game server through PaymentChecker before
                                // the caller hears of it. Every other state maps to its own coded
                                // error, unknown states included.
                                if (result != null) {
                                    JSONObject rjson = (JSONObject) result;
                                    String state = rjson.optString("state");
                                    if ("success".equals(state)) {
                                        PaymentChecker checker = new PaymentChecker(gameApi, true);
                                        checker.verifyPayment(payParams, callback);
                                    } else if ("canceled".equals(state)) {
                                        callback.complete(null, new CodedException(R.string.err_purchase_cancelled));
                                    } else if ("failed".equals(state)) {
                                        callback.complete(null, new CodedException(R.string.err_purchase_failed));
                                    } else if ("timeout".equals(state)) {
                                        callback.complete(null, new CodedException(R.string.err_purchase_timeout));
                                    } else if ("closed".equals(state)) {
                                        callback.complete(null, new CodedException(R.string.err_purchase_closed));
                                    } else if ("processing".equals(state)) {
                                        callback.complete(null, new CodedException(R.string.err_purchase_processing));
                                    } else {
                                        callback.complete(null, new CodedException(R.string.err_purchase_unknown));
                                    }
                                } else {
                                    // With no result, the delegate's exception is passed on.
                                    callback.complete(null, exception);
                                }
                            }
                        });
                    } else {
                        callback.complete(null, new CodedException(R.string.err_order_create_fail));
                    }
                }
            });
        } else {
            // Adds com.seltatro.pay.weixin = true on top of the caller's params, so _purchase puts
            // weixin=true into the order request.
            _purchase(new ParamSource() {
                @Override
                public Object get(String key) throws ParamException {
                    if ("com.seltatro.pay.weixin".equals(key)) {
                        return true;
                    }

                    return params.get(key);
                }
            }, new ResultCallback() {
                @Override
                public <T> void complete(T result, Exception exception) {
                    if (exception != null) {
                        callback.complete(null, exception);
                    } else {
                        JSONObject orderObject = (JSONObject) result;
                        if ("done".equals(orderObject.optString("result"))) {
                            final String orderId = orderObject.optString("order");
                            final JSONObject product = orderObject.optJSONObject("product");
                            final String name = product.optString("name");
                            final String description = product.optString("description");
                            final int price = product.optInt("price");
                            // A non-empty debug field in the order skips payment and goes straight
                            // to PaymentChecker verification with the order id and product fields.
                            String debug = orderObject.optString("debug");
                            if (debug != null && debug.length() > 0) {
                                PaymentChecker checker = new PaymentChecker(gameApi, true);
                                checker.verifyPayment(new ParamSource() {
                                    @Override
                                    public Object get(String key) throws ParamException {
                                        if ("com.seltatro.orderid".equals(key)) {
                                            return orderId;
                                        }

                                        if ("com.seltatro.product.name".equals(key)) {
                                            return name;
                                        }

                                        if ("com.seltatro.product.description".equals(key)) {
                                            return description;
                                        }

                                        if ("com.seltatro.product.price".equals(key)) {
                                            return price;
                                        }

                                        return params.get(key);
                                    }
                                }, callback);
                            } else {
                                // Otherwise the order's weixin value, together with the order and
                                // product fields, is handed to PaymentHandler, which reports to
                                // the caller's callback.
                                final String weixin = orderObject.optString("weixin");
                                if (weixin != null) {
                                    PaymentHandler paymentHandler = new PaymentHandler(getGameApi());
                                    paymentHandler.pay(new ParamSource() {
                                        @Override
                                        public Object get(String key) throws ParamException {
                                            if ("com.seltatro.pay.weixin".equals(key)) {
                                                return weixin;
                                            }

                                            if ("com.seltatro.orderid".equals(key)) {
                                                return orderId;
                                            }

                                            if ("com.seltatro.product.name".equals(key)) {
                                                return name;
                                            }

                                            if ("com.seltatro.product.description".equals(key)) {
                                                return description;
                                            }

                                            if ("com.seltatro.product.price".equals(key)) {
                                                return price;
                                            }

                                            return params.get(key);
                                        }
                                    }, callback);
                                }
                            }
                        } else {
                            callback.complete(null, new CodedException(R.string.err_order_create_fail));
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the game/purchase request. Method, item and amount must be present because toString
     * is called on them. Extra is added when given, debug only when no delegate exists, and weixin
     * becomes "true" when the flag is Boolean true. For example, method m, item i and amount 6
     * give {method=m, item=i, amount=6}.
     */
    private void _purchase(final ParamSource params, final ResultCallback callback) {
        try {
            String gameId = (String) params.get("com.seltatro.gameid");

            final Map<String, String> argv = new HashMap<String, String>();
            argv.put("method", params.get("com.seltatro.method").toString());
            argv.put("item", params.get("com.seltatro.item").toString());
            argv.put("amount", params.get("com.seltatro.amount").toString());
            String extra = (String) params.get("com.seltatro.extra");
            if (extra != null) {
                argv.put("extra", extra);
            }

            String debug = (String) params.get("com.seltatro.pay.debug");
            if (debug != null && delegateModule == null) {
                argv.put("debug", debug);
            }

            Boolean weixin = (Boolean) params.get("com.seltatro.pay.weixin");
            if (weixin != null && weixin) {
                argv.put("weixin", "true");
            }

            gameApi.callGameApi(gameId, "game/purchase", argv, callback);
        } catch (ParamSource.ParamException e) {
            callback.complete(null, e);
        }
    }

    @Override
    public void logout(ParamSource params, ResultCallback callback) {
        // Logout, event and showads forward to the delegate when one exists and otherwise report
        // true at once.
        if (delegateModule != null) {
            delegateModule.logout(params, callback);
        } else {
            callback.complete(true, null);
        }
    }

    @Override
    public void event(String name, ParamSource params, ResultCallback callback) {
        if (delegateModule != null) {
            delegateModule.event(name, params, callback);
        } else {
            callback.complete(true, null);
        }
    }

    @Override
    public void showads(ParamSource params, ResultCallback callback) {
        if (delegateModule != null) {
            delegateModule.showads(params, callback);
        } else {
            callback.complete(true, null);
        }
    }
}
