/*
 * Handles a click on an energy shop cell. It pays for the product through RTVHelper with the
 * product's id, pay type and payload. On a "done" result it updates UserSession, stamps daily
 * items with the purchase time, cancels the shop dialog and opens a new one so the cells show
 * their new state, refreshes the host Activity, and records analytics. A null or empty result
 * shows a failure toast, worded from the CodedException's string resource when there is one. The
 * context must be an Activity.
 */
package com.seltatro.snake.helper.dialog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.seltatro.rtvsdk.common.CodedException;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.seltatro.snake.activity.GameActivity;
import com.seltatro.snake.activity.HomeActivity;
import com.seltatro.snake.helper.config.ProductItem;
import com.seltatro.snake.module.game.util.ToastUtil;
import com.seltatro.snake.module.user.UserSession;
import com.seltatro.snake.rtv.RTVHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.json.JSONObject;

class PurchaseClickListener implements View.OnClickListener {

    /**
     * The shop dialog to cancel after a completed purchase; cancelling also stops its countdown
     * timer.
     */
    final ScaledDialog dialog;
    final ProductItem product;
    final Context context;

    PurchaseClickListener(ProductItem product, Context context, ScaledDialog dialog) {
        this.context = context;
        this.dialog = dialog;
        this.product = product;
    }

    @Override
    public void onClick(View view) {
        RTVHelper.getInstance().pay((Activity) context, product.productId, product.payType,
                product.payload, new ResultCallback() {
                    @Override
                    public <T> void complete(T t, Exception e) {
                        Log.d("", "done: " + t);
                        Log.e("", "done: ", e);
                        if (t == null || t == "") {
                            // The exception's code is used as a string resource id for the toast
                            // text.
                            if (e instanceof CodedException) {
                                ToastUtil.show(context.getString((((CodedException) e).getCode())));
                                HashMap<String, String> values = new HashMap<String, String>();
                                values.put("result", "fail");
                                MobclickAgent.onEvent(context, "", values);
                            } else {
                                ToastUtil.show("");
                                HashMap<String, String> values = new HashMap<String, String>();
                                values.put("result", "fail");
                                MobclickAgent.onEvent(context, "", values);
                            }
                        } else {
                            JSONObject jsonObject = (JSONObject) t;
                            if (jsonObject.optString("state").equals("done")) {
                                ToastUtil.show("");
                                UserSession.updateFromJson(jsonObject.optJSONObject("userinfo"));
                                // Daily items store the purchase time in seconds under the product
                                // id; showEnergyDialog multiplies it by 1000 and greys the item
                                // for the rest of that day. Any exception from the JSON update is
                                // only logged.
                                if (product.type.equals("daily")) {
                                    try {
                                        UserSession.getCurrentUser().discounts.remove(product.productId);
                                        UserSession.getCurrentUser().discounts.put(product.productId,
                                                System.currentTimeMillis() / 1000);
                                        Log.d("discounts", "done: " + System.currentTimeMillis());
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }
                                // The old dialog is cancelled and a fresh one posted, so the cells
                                // are rebuilt from the updated session.
                                dialog.cancel();
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.showEnergyDialog(context);
                                    }
                                });
                                if (context instanceof HomeActivity) {
                                    ((HomeActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((HomeActivity) context).homeView.refreshData();
                                        }
                                    });
                                }
                                if (context instanceof GameActivity) {
                                    ((GameActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((GameActivity) context).resetGameOverViews();
                                        }
                                    });
                                }
                                // The item id sent to analytics starts at character 16, so the
                                // product id needs at least 16 characters.
                                UMGameAgent.pay(product.price,
                                        product.productId.substring(16).toUpperCase(), product.payType,
                                        product.price, 21);
                                HashMap<String, String> values = new HashMap<String, String>();
                                values.put("result", "success");
                                MobclickAgent.onEvent(context, "", values);
                            } else {
                                HashMap<String, String> values = new HashMap<String, String>();
                                values.put("result", "fail");
                                MobclickAgent.onEvent(context, "", values);
                            }
                        }
                    }
                });
        // Logged on every click, whatever the pay result.
        MobclickAgent.onEvent(context, "click_" + product.analyticsKey);
    }
}
