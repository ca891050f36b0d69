/*
 * Adapts the RTVModule calls to an external pay activity and ad SDK. Session calls succeed at
 * once, while purchase and showads start activities for result. Their outcome arrives only when
 * the host forwards its activity result through event("onActivityResult"). The pending callbacks
 * are kept in fields between the start call and that event, so each new purchase or ad request
 * replaces the previous one. On application creation the ad SDK is initialised with a key and
 * secret read from manifest meta-data.
 */
package com.seltatro.rtvsdk.dalsaria;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalsaria.dangbeipaysdknew.DalsaRiaPayActivity;
import com.seltatro.rtvsdk.RTVModule;
import com.seltatro.rtvsdk.common.ParamSource;
import com.seltatro.rtvsdk.common.ResultCallback;

import org.json.JSONObject;

public class RTVModuleImpl implements RTVModule {
    /**
     * Request codes that let handleActivityResult tell the ad activity's result from the pay
     * activity's; the host must pass the same code back.
     */
    private final static int REQUEST_ADS = 101;
    private final static int REQUEST_PAY = 102;

    private ResultCallback currentCallback;
    private ResultCallback adsCallback = null ;
    /**
     * Needs no setup or sign-in, so prepare, login and logout report true at once and isLogined
     * and canPurchase always return true.
     */
    @Override public void prepare(ParamSource params, ResultCallback callback) {
        callback.complete(true, null);
    }
    @Override public void login(ParamSource params, ResultCallback callback) {
        callback.complete(true, null);
    }
    @Override public boolean isLogined() {
        return true;
    }
    @Override public boolean canPurchase() {
        return true;
    }
    @Override public void purchase(ParamSource params, ResultCallback callback) {
        try {
            // Stored first because the answer comes later through handleActivityResult, not from
            // this method.
            currentCallback = callback ;
            Activity from = (Activity) params.get("context");
            String item = (String) params.get("com.seltatro.item");
            // The price may arrive as an int (the game module passes product.optInt), so it is
            // turned into text: 600 becomes "600", and a missing price becomes "null".
            String amount = String.valueOf(params.<Object>get("com.seltatro.product.price"));
            String name = (String) params.get("com.seltatro.product.name");
            String description = (String) params.get("com.seltatro.product.description");
            String orderid = (String) params.get("com.seltatro.orderid");

            Intent intent = new Intent();
            intent.setClass(from, DalsaRiaPayActivity.class);
            intent.putExtra("PID", item);
            intent.putExtra("Pname", name);
            intent.putExtra("Pprice", amount);
            intent.putExtra("Pdesc", description);
            intent.putExtra("Pchannel","dalsaria");
            intent.putExtra("order", orderid);
            intent.putExtra("extra", "");
            // The context parameter must be an Activity; the result returns to that activity's
            // onActivityResult with REQUEST_PAY and has to be forwarded back here as an event.
            from.startActivityForResult(intent, REQUEST_PAY);
        } catch (ParamSource.ParamException e) {
            callback.complete(null, e);
        }
    }
    @Override public void logout(ParamSource params, ResultCallback callback) {
        callback.complete(true, null);
    }
    @Override public void event(String name, ParamSource params, ResultCallback callback) {
        if ("onApplicationCreated".equals(name)) {
            try {
                // The context must be the Application because it is cast for the ad SDK; a missing
                // key or secret is passed on as null. The callback is used only when a parameter
                // lookup fails.
                Context app = (Context) params.get("context");
                MetaDataReader reader = new MetaDataReader();
                String appKey = reader.read(app, "pay.dalsaria.key");
                String appSecret = reader.read(app, "pay.dalsaria.secret");
                com.dalsaria.ad.AdSdk.getInstance((Application) app).init(appKey, appSecret);
            } catch (ParamSource.ParamException e) {
                callback.complete(null, e);
            }
        } else if ("onActivityResult".equals(name)) {
            try {
                // The host must supply all three pay.result keys; a missing code makes the Integer
                // unboxing throw.
                handleActivityResult(
                        (Integer) params.get("pay.result.requestcode"),
                        (Integer) params.get("pay.result.resultcode"),
                        (Intent) params.get("pay.result.intent")
                );
            } catch (ParamSource.ParamException e) {
                callback.complete(null, e);
            }
        }
    }

    @Override
    public void showads(ParamSource params, ResultCallback callback) {
        try {
            Activity activity = (Activity) params.get("context");
            adsCallback = callback ;
            Intent intent = new Intent();
            intent.setClass(activity, SpotActivity.class);
            activity.startActivityForResult(intent, REQUEST_ADS);
        } catch (Exception e) {
            callback.complete(null, e);
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // For REQUEST_ADS, result 0 reports success and 1 reports failure, matching SpotActivity's
        // constants; any other result code reaches no callback.
        if (requestCode == REQUEST_ADS && adsCallback != null) {
            switch (resultCode) {
                case SpotActivity.RESULT_AD_SHOWN:
                    adsCallback.complete(true, null);
                    break ;
                case SpotActivity.RESULT_AD_FAILED:
                    adsCallback.complete(null, new RuntimeException("广告播放错误"));
                    break ;
            }
        } else if (requestCode == REQUEST_PAY && currentCallback != null) {
            // Only RESULT_OK and RESULT_CANCELED are handled for payments; with RESULT_OK the
            // extras must be present, and a back value of 0 produces no callback.
            if (resultCode == Activity.RESULT_OK) {
                Bundle pullBundle = data.getExtras();
                int backReturn = pullBundle.getInt("back");
                String OutTradeNo = pullBundle.getString("Out_trade_no");
                if (backReturn != 0 && currentCallback != null) {
                    reportPayResult(OutTradeNo, backReturn);
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // 主动取消支付
                JSONObject json = new JSONObject();
                // A cancel is reported as a JSON result rather than an exception, with state
                // "canceled", which the game module turns into err_purchase_cancelled.
                try {
                    json.put("result", "done");
                    json.put("method", "dabgbei");
                    json.put("state", "canceled");
                    currentCallback.complete(json, null);
                } catch (Exception e) {
                    currentCallback.complete(null, e);
                }

            }
        }
    }

    /**
     * Returns the application meta-data entry as text (an integer entry 12345 becomes "12345"), or
     * null when the entry is absent or the package is not found.
     */
    private String getMetaDataValue(Context context, String name) {
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            // Without the GET_META_DATA flag metaData is null.
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(name);
            }
            if (value == null) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return value.toString();
    }

    /**
     * Inner, not static, so it can call the enclosing getMetaDataValue; read returns that value
     * unchanged, null included.
     */
    private class MetaDataReader {

        public String read(Context context, String name) {
            String value = getMetaDataValue(context, name);
            if (value == null) {
                return null;
            }
            return value;
        }
    }


    // 回调支付结果
    private void reportPayResult(String orderid, int state)
    {
        // Maps the pay activity's back code to a state: 1 gives "success", and 2 and 3 give
        // "failed". Any other non-zero code leaves state unset, which the game module reads as an
        // empty string and reports as err_purchase_unknown. For example, back 2 with trade number
        // T1 yields result "done", order T1 and state "failed".
        JSONObject json = new JSONObject();
        try {
            json.put("result", "done");
            json.put("method", "dabgbei");
            json.put("order",orderid);
            switch (state){
                case 1:
                    json.put("state", "success");
                    break;
                case 2:
                    json.put("state", "failed");
                    break;
                case 3:
                    json.put("state", "failed");
                    break;
                default:
                    break;
            }

            currentCallback.complete(json, null);
        } catch (Exception e) {
            currentCallback.complete(null, e);
        }

    }


}
