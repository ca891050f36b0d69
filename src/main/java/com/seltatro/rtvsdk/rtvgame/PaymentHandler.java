/*
 * Shows a PaymentDialog for an order that has a "com.seltatro.pay.weixin" parameter, then lets a
 * PaymentChecker poll the server until the order is paid, the user cancels or a query fails. The
 * dialog and checker are set up on the Activity's UI thread, and checker results are moved back
 * there so that only a still-showing dialog reports an outcome. createQrCode renders text into a
 * bitmap with zxing, surrounded by a white border of a given width.
 */
package com.seltatro.rtvsdk.rtvgame;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.seltatro.rtvsdk.common.ParamSource;
import com.seltatro.rtvsdk.common.ResultCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * The payment UI handler.
 */
public final class PaymentHandler {
    
    private static final String TAG = PaymentHandler.class.getSimpleName();

    private final GameApiClient client;

    public PaymentHandler(GameApiClient client) {
        this.client = client;
    }

    /**
     * Reads all params up front; a missing param or wrong type (price must be an Integer, the
     * strings Strings, context an Activity) is caught below and reported before anything is shown.
     */
    public void pay(final ParamSource params, final ResultCallback callback) {
        try {
            final Context context = (Context) params.get("context");
            final String weixinPay = (String) params.get("com.seltatro.pay.weixin");
            // Price in hundredths divided by 100 as a float: 1990 gives "19.9" and 100 gives
            // "1.0".
            final String price = "" + ((Integer) params.get("com.seltatro.product.price")).intValue() / 100.0f;
            final String itemName = (String) params.get("com.seltatro.product.name");
            final String amount = (String) params.get("com.seltatro.amount");
            final String orderId = (String) params.get("com.seltatro.orderid");
            
            if (weixinPay == null) {
                callback.complete(null, new RuntimeException("no weixin payment found"));
                return;
            }
            
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final PaymentDialog dialog = new PaymentDialog(context, price, itemName, amount, orderId, weixinPay);
                    // false selects the mode that re-queries every 5 seconds and ends on the first
                    // request error.
                    final PaymentChecker checker = new PaymentChecker(client, false);
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Stops later polling so the cancel is the only outcome reported for
                            // this payment.
                            checker.stop();
                            callback.complete(null, new RuntimeException("user canceled"));
                        }
                        
                    });
                    dialog.show();
                    
                    // Started after show, so by the time results arrive the isShowing check below
                    // tells a live dialog from a cancelled one.
                    checker.verifyPayment(params, new ResultCallback() {

                        @Override
                        public <T> void complete(final T object, final Exception exception) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    // a result that comes after the user's cancel is not reported again
                                    if (!dialog.isShowing()) {
                                        return;
                                    }
                                    // Both branches close the dialog and pass result and exception
                                    // through unchanged: a paid result has a non-null order
                                    // object, a failed query a null object with its error.
                                    if (object != null) {
                                        dialog.dismiss();
                                        callback.complete(object, exception);
                                    } else {
                                        dialog.dismiss();
                                        callback.complete(null, exception);
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            callback.complete(null, e);
        }
    }

    /**
     * Create QRCode bitmap
     * 
     * @param text The text of QR code
     * @param width The width of QR code
     * @param height The height of QR code
     * @param border The white border width around the QR code, in pixels
     * @return {@link Bitmap}
     */
    static Bitmap createQrCode(String text, int width, int height, int border) {
        // Returns null for null or empty text, or when zxing fails to encode.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                Log.i(TAG, "create qrcode with width:" + width + " height:" + height + " boarder:" + border);
                // generate with zxing
                Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                // Zero margin stops zxing adding its own quiet zone; the border painted below
                // stands in for it.
                hints.put(EncodeHintType.MARGIN, 0);
                // The code is encoded into the area inside the border: width 300 with border 20
                // gives a 260-pixel-wide matrix.
                BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width - (border * 2), height - (border * 2), hints);
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Pixels inside the border read matrix cell (x - border, y - border); with
                        // border 20, pixel (20, 20) reads cell (0, 0), and every pixel outside is
                        // white.
                        if (border <= x && border <= y && x < width - border && y < height - border) {
                            if (bitMatrix.get(x - border, y - border)) {
                                pixels[y * width + x] = Color.BLACK;
                            } else {
                                pixels[y * width + x] = Color.WHITE;
                            }
                        } else {
                            pixels[y * width + x] = Color.WHITE;
                        }
                    }
                }
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The array is row-major with stride width, so pixel (x, y) sits at index y *
                // width + x.
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            } catch (WriterException e) {
                Log.e(TAG, "qrcode create failed", e);
                bitmap = null;
            }
        }
        return bitmap;
    }
}
