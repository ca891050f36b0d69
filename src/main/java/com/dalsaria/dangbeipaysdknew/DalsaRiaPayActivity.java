/*
 * Runs one scan-to-pay order from request to result. onCreate fills the product views, reads the
 * optional server override and posts the pay request. Its answer supplies the trade number and the
 * QR text, and then starts a poll loop on the UI handler. Each query answer either ends the screen
 * through finishWith or schedules the next query. post does every request on its own thread and
 * hands the parsed answer back on the UI thread, dropping it once the screen is finishing.
 */
package com.dalsaria.dangbeipaysdknew;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsaria.dangbeipaysdknew.core.Config;
import com.dalsaria.dangbeipaysdknew.core.TopActivity;
import com.dalsaria.dangbeipaysdknew.support.DebugLog;
import com.dalsaria.dangbeipaysdknew.support.HttpHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.seltatro.snake.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Scan-to-pay screen: shows the product, asks the pay server for the order's payment, shows its
 * QR code and polls the order query. The result is RESULT_OK with "back" (1 paid, 2 not paid when
 * the user says so, 3 no payment could be made) and "Out_trade_no", or RESULT_CANCELED on BACK.
 * Meta-data "pay.dalsaria.server" replaces the pay server's address in Config's URLs.
 */
public class DalsaRiaPayActivity extends TopActivity {
    /**
     * Milliseconds between two automatic order queries.
     */
    private static final int POLL_DELAY = 3000;

    /**
     * Created on the UI thread, so queued polls run there; onDestroy clears whatever is still
     * queued.
     */
    private final Handler handler = new Handler();
    private String server;
    /**
     * Null until the pay answer arrives, which keeps query from running before then.
     */
    private String tradeNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dalsaria_pay);
        final Intent intent = getIntent();
        ((TextView) findViewById(R.id.dalsaria_pay_name)).setText(intent.getStringExtra("Pname"));
        ((TextView) findViewById(R.id.dalsaria_pay_desc)).setText(intent.getStringExtra("Pdesc"));
        // The price comes in fen.
        ((TextView) findViewById(R.id.dalsaria_pay_price)).setText("¥" + Integer.parseInt(intent.getStringExtra("Pprice")) / 100.0f);
        findViewById(R.id.dalsaria_pay_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query(true);
            }
        });
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data block or no such key, server stays null and post uses Config's
            // URLs as they are.
            server = info.metaData == null ? null : info.metaData.getString("pay.dalsaria.server");
        } catch (PackageManager.NameNotFoundException e) {
            server = null;
        }

        final Map<String, String> params = new HashMap<String, String>();
        // Only extras that are present are sent, so a missing key is left out of the request
        // rather than sent empty.
        for (String key : new String[]{"PID", "Pname", "Pprice", "Pdesc", "Pchannel", "order", "extra"}) {
            if (intent.getStringExtra(key) != null)
                params.put(key, intent.getStringExtra(key));
        }
        post(Config.PAY_URL, params, new Answer() {
            @Override
            public void on(JSONObject json) {
                // optString gives "" for a missing key, which includes the {} that post passes on
                // for an unreadable answer, so that case ends with 3.
                tradeNo = json.optString("out_trade_no");
                if (tradeNo.length() == 0) {
                    finishWith(3);
                } else {
                    ((ImageView) findViewById(R.id.dalsaria_pay_qr)).setImageBitmap(qrCode(json.optString("code_url")));
                    query(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Asks the order query now (the user's check) or after the poll delay; the user's check ends the screen. */
    private void query(final boolean now) {
        // A check pressed before the pay answer does nothing.
        if (tradeNo == null)
            return;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("out_trade_no", tradeNo);
                post(Config.ORDER_QUERY_WX_URL, params, new Answer() {
                    @Override
                    public void on(JSONObject json) {
                        // An unpaid result while polling schedules the next query 3 s later. The
                        // chain stops once the screen finishes, because post then drops the
                        // answers and onDestroy removes any queued query.
                        if ("paid".equals(json.optString("state")))
                            finishWith(1);
                        else if (now)
                            finishWith(2);
                        else
                            query(false);
                    }
                });
            }
        }, now ? 0 : POLL_DELAY);
    }

    private void finishWith(int back) {
        // Both the user's check and a poll can answer; only the first result is kept.
        if (isFinishing())
            return;
        Intent data = new Intent();
        data.putExtra("back", back);
        data.putExtra("Out_trade_no", tradeNo);
        setResult(RESULT_OK, data);
        finish();
    }

    private interface Answer {
        void on(JSONObject json);
    }

    /** Posts off the UI thread and answers on it; an empty or unreadable answer reads as {}. */
    private void post(String url, final Map<String, String> params, final Answer answer) {
        final String target = server == null ? url : server + url.substring(url.indexOf('/', 8) + 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking request runs here, off the UI thread.
                final String text = HttpHelper.post(target, "", params);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject json;
                        try {
                            // Any parse failure leaves an empty object, so callers only ever see
                            // missing keys.
                            json = new JSONObject(text);
                        } catch (Exception e) {
                            DebugLog.debug("pay answer: " + text);
                            json = new JSONObject();
                        }
                        // Views and results are not touched after finish().
                        if (!isFinishing())
                            answer.on(json);
                    }
                });
            }
        }).start();
    }

    private static Bitmap qrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 320, 320);
            int[] pixels = new int[320 * 320];
            for (int i = 0; i < pixels.length; i++)
                pixels[i] = matrix.get(i % 320, i / 320) ? 0xff000000 : 0xffffffff;
            return Bitmap.createBitmap(pixels, 320, 320, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            return null;
        }
    }
}
