/*
 * Polls the game server's "game/order" API until the order described by a ParamSource is reported
 * paid, then hands the matched order JSON to the caller. Without immediate checking, verifyPayment
 * re-queries every five seconds through a Handler on the Activity's UI thread and stops on the
 * first request error; with it, a progress dialog is shown and polling runs on a shrinking
 * three-minute budget. A paid answer needs result "done", an order whose state is "done", and the
 * same method, item and amount as the params. stop sets a volatile flag read from the request
 * thread and clears pending Handler callbacks.
 */
package com.seltatro.rtvsdk.rtvgame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.seltatro.rtvsdk.common.ParamSource;
import com.seltatro.rtvsdk.common.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The class will check payment status periodically.
 */
public final class PaymentChecker {

    private final String TAG = PaymentChecker.class.getSimpleName();

    private final GameApiClient client;
    private final boolean checkImmediately;

    private Handler handler = null;

    /**
     * Volatile so that a stop on one thread is seen by callbacks running on the request executor
     * thread.
     */
    private volatile boolean stopped = false;

    public PaymentChecker(GameApiClient client, boolean immediately) {
        this.client = client;
        checkImmediately = immediately;
    }

    /**
     * Each round queries once; isPaid reports success itself, so only the not-paid case is handled
     * here. The callback runs on the request thread, so scheduling is moved onto the Activity in
     * the "context" param, which must be an Activity.
     */
    public void verifyPayment(final ParamSource params, final ResultCallback callback) {
        queryOrder(params, new ResultCallback() {

            @Override
            public <T> void complete(T object, Exception exception) {
                if (stopped) {
                    return;
                }
                if (!isPaid((JSONObject) object, params, callback)) {
                    // In the five-second mode a failed request ends the check with that error; in
                    // immediate mode errors are ignored and the dialog starts polling.
                    if (exception != null && !checkImmediately) {
                        callback.complete(null, exception);
                        return;
                    }
                    try {
                        final Context context = (Context) params.get("context");
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Created on the UI thread so it posts there; each round replaces
                                // it, and stop clears whichever one is current.
                                handler = new Handler();
                                if (checkImmediately) {
                                    showVerifyDialog(params, callback);
                                } else {
                                    handler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Each round is a fresh verifyPayment, so polling
                                            // continues every 5 seconds until paid, an error, or
                                            // stop.
                                            verifyPayment(params, callback);
                                        }
                                    }, 5000);
                                }
                            }
                        });
                    } catch (ParamSource.ParamException pe) {
                        callback.complete(null, pe);
                    }

                }
            }
        });
    }

    /**
     * Stops the checking; nothing is reported after this.
     */
    public void stop() {
        // Results already in flight are dropped by the flag check at the start of verifyPayment's
        // callback, and queued rounds are removed from the handler.
        stopped = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void queryOrder(final ParamSource params, final ResultCallback callback) {
        try {
            // Missing params throw ParamException, which is reported to the callback instead of
            // querying.
            String gameId = (String) params.get("com.seltatro.gameid");
            Map<String, String> map = new HashMap<String, String>();
            map.put("order", params.get("com.seltatro.orderid").toString());
            client.callGameApi(gameId, "game/order", map, callback);
        } catch (ParamSource.ParamException pe) {
            callback.complete(null, pe);
        }
    }

    private void showVerifyDialog(final ParamSource params, final ResultCallback callback) {
        try {
            final Activity activity = (Activity) params.get("context");
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setTitle("正在验证支付结果");
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(activity, "暂时无法验证支付结果, 若支付成功, 稍后重新进入即可", Toast.LENGTH_LONG).show();
                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    // Polling starts only once the dialog is on screen, with a budget of 180000
                    // ms, three minutes.
                    pollPayment(1000 * 60 * 3, params, callback, activity, (ProgressDialog) dialog);
                }
            });
            dialog.show();
        } catch (ParamSource.ParamException pe) {
            callback.complete(null, pe);
        }
    }

    /**
     * Deducts each delay from the budget: 3-second polls from 180000 down to 120000 (21 polls),
     * 12-second polls from 117000 to 69000 (5 polls), then 36-second polls at 57000 and 21000,
     * leaving -15000 and a timeout, so 28 queries over about 195 seconds.
     */
    private void pollPayment(final int remaining, final ParamSource params, final ResultCallback callback, final Activity activity,
            final ProgressDialog dialog) {
        if (remaining <= 0) {
            dismissWithToast(activity, dialog, "暂时无法验证支付结果");
            callback.complete(null, new RuntimeException("payment check timeout"));
        } else {
            int temp = 3 * 1000;
            if (remaining < 1000 * 60) {
                temp *= 12;
            } else if (remaining < 1000 * 60 * 2) {
                temp *= 4;
            }
            final int pollDelay = temp;
            // Uses the handler created by verifyPayment on the UI thread; later rounds are posted
            // from the request thread's callback, which Handler allows.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    queryOrder(params, new ResultCallback() {

                        @Override
                        public <T> void complete(T object, Exception exception) {
                            // isPaid has already sent the order to the callback, so only the
                            // dialog is closed here.
                            if (isPaid((JSONObject) object, params, callback)) {
                                dismissWithToast(activity, dialog, "支付成功");
                            } else {
                                pollPayment(remaining - pollDelay, params, callback, activity, dialog);
                            }
                        }
                    });
                }
            }, pollDelay);
        }
    }

    private void dismissWithToast(final Activity activity, final ProgressDialog dialog, final String message) {
        // Called from the request thread, so dismissing and the toast are moved to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reports the matched order to the callback itself and returns true; returns false when the
     * answer is not "done", the order does not match, its state is not "done", or matching throws.
     */
    private boolean isPaid(JSONObject obj, ParamSource params, ResultCallback callback) {
        boolean done = false;
        // a failed request delivers no object and counts as not paid yet
        if (obj != null && "done".equals(obj.optString("result"))) {
            try {
                JSONObject matchedOrder = matchOrder(params, obj.optJSONObject("order"));
                if (matchedOrder != null && "done".equals(matchedOrder.optString("state"))) {
                    callback.complete(matchedOrder, null);
                    done = true;
                }
            } catch (Exception e) {
                // match order error
            }
        }
        return done;
    }

    /**
     * Compares method, item and amount as strings; optString gives "" for missing order fields,
     * which matches only an empty param value. A missing param throws ParamException and a missing
     * order object a NullPointerException, both caught in isPaid.
     */
    private JSONObject matchOrder(ParamSource payParams, JSONObject orderResult) throws Exception {
        boolean matched = false;
        String method = payParams.get("com.seltatro.method").toString();
        String item = payParams.get("com.seltatro.item").toString();
        String amount = payParams.get("com.seltatro.amount").toString();

        String resultMethod = orderResult.optString("method");
        String resultItem = orderResult.optString("item");
        String resultAmount = orderResult.optString("amount");

        if (!method.equals(resultMethod)) {
            // method differs
        } else if (!item.equals(resultItem)) {
            // item differs
        } else if (!amount.equals(resultAmount)) {
            // amount differs
        } else {
            matched = true;
        }

        return matched ? orderResult : null;
    }
}
