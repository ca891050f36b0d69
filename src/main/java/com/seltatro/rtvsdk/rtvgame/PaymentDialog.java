/*
 * Shows a full-screen payment dialog with a QR code built from qrCodeContent, plus the price, item
 * name and order number as text. The constructor stores the values with the PaymentDialog style,
 * and onCreate applies them after the layout is set.
 */
package com.seltatro.rtvsdk.rtvgame;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

class PaymentDialog extends AlertDialog
{
    private String price;
    private String itemName;
    private String description;
    private String orderNumber;
    private String qrCodeContent;

    PaymentDialog(Context context, String price, String itemName, String description, String orderNumber, String qrCodeContent) {
        super(context, R.style.PaymentDialog);

        this.price = price;
        this.itemName = itemName;
        this.description = description;
        this.orderNumber = orderNumber;
        this.qrCodeContent = qrCodeContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window's width and height are set to MATCH_PARENT before the layout is applied, so
        // the dialog fills the screen.
        final Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        setContentView(R.layout.dialog_payment);

        ImageView mPayQrCodeImage = (ImageView) findViewById(R.id.pay_qcode_image);
        TextView mPayPriceTx = (TextView) findViewById(R.id.pay_price_tx);
        TextView mPayItemTx = (TextView) findViewById(R.id.pay_item_tx);
        TextView mPayOrderTx = (TextView) findViewById(R.id.pay_order_tx);

        // The QR bitmap is produced by PaymentHandler.createQrCode inside onCreate, so it is
        // generated again each time the dialog is created.
        mPayQrCodeImage.setImageBitmap(PaymentHandler.createQrCode(qrCodeContent, 320, 320, 20));
        mPayPriceTx.setText(price);
        mPayItemTx.setText(itemName);
        mPayOrderTx.setText(orderNumber);
    }
}
