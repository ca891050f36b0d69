/*
 * Turns an integer price into display text. A fixed set of amounts use localized string resources,
 * and every other amount becomes a plain number prefixed with a yuan sign.
 */
package com.seltatro.snake.rtv;

import android.content.res.Resources;

import com.seltatro.snake.R;

public class PriceFormatter {

    /**
     * The Resources argument is only read for the listed amounts; the default case never touches
     * it.
     */
    public static String getPriceText(int price, Resources res){
        String priceText;
        // Matching is exact on fourteen amounts, so a price of 6 reads R.string.price_6, while 7
        // has no resource and falls through to the default.
        switch (price){
            case 1:
                priceText = res.getString(R.string.price_1);
                break;
            case 2:
                priceText = res.getString(R.string.price_2);
                break;
            case 6:
                priceText = res.getString(R.string.price_6);
                break;
            case 8:
                priceText = res.getString(R.string.price_8);
                break;
            case 12:
                priceText = res.getString(R.string.price_12);
                break;
            case 14:
                priceText = res.getString(R.string.price_14);
                break;
            case 18:
                priceText = res.getString(R.string.price_18);
                break;
            case 28:
                priceText = res.getString(R.string.price_28);
                break;
            case 30:
                priceText = res.getString(R.string.price_30);
                break;
            case 40:
                priceText = res.getString(R.string.price_40);
                break;
            case 46:
                priceText = res.getString(R.string.price_46);
                break;
            case 68:
                priceText = res.getString(R.string.price_68);
                break;
            case 88:
                priceText = res.getString(R.string.price_88);
                break;
            case 152:
                priceText = res.getString(R.string.price_152);
                break;
            default:
                // The fallback only concatenates, so 25 becomes "¥25", 0 becomes "¥0" and -5
                // becomes "¥-5".
                priceText = "¥" + price;
                break;
        }
        return priceText;
    }

}
