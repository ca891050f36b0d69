/*
 * Holds fixed merchant settings for the payment call; notifyUrl joins ApiPath.baseUrl with the
 * order notify path.
 */
package com.seltatro.snake.module.payment;

import com.seltatro.snake.module.network.ApiPath;

public class PayConfig {

    public static final String partnerId = "";
    public static final String sellerAccount = "";
    public static final String privateKey = "";
    public static final String notifyUrl = ApiPath.baseUrl + "order_api/ap_notify";
}
