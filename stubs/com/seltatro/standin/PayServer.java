package com.seltatro.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the pay SDK's pay server (Config.PAY_URL and ORDER_QUERY_WX_URL, reached through the
 * manifest meta-data pay.dalsaria.server): newapi/index.php opens a payment for a game order and
 * answers its out_trade_no and QR content; newapi/wx/orderquery.php answers its state. Every payment
 * stays "unpaid" unless a test's own call to {@link #markPaid} marks it paid, which also notifies the
 * game server as the real pay server's notify would.
 */
public final class PayServer {
    /** Game order by out_trade_no, and the out_trade_nos paid. */
    public static final Map<String, String> trades = new ConcurrentHashMap<>();
    public static final Map<String, Boolean> paid = new ConcurrentHashMap<>();

    private PayServer() {
    }

    public static synchronized void start() {
        StandIn.route("/newapi/", (exchange, p) -> {
            if (exchange.getRequestURI().getPath().endsWith("/index.php")) {
                String no = "T" + (trades.size() + 1) + "_" + p.get("order");
                trades.put(no, String.valueOf(p.get("order")));
                return "{\"out_trade_no\":\"" + no + "\",\"code_url\":\"weixin://wxpay/bizpayurl?pr=" + no + "\"}";
            }
            String no = String.valueOf(p.get("out_trade_no"));
            return "{\"out_trade_no\":\"" + no + "\",\"state\":\"" + (paid.containsKey(no) ? "paid" : "unpaid") + "\"}";
        });
    }

    /** Marks every payment of the game order paid and notifies the game server. */
    public static void markPaid(String order) {
        for (Map.Entry<String, String> t : trades.entrySet())
            if (t.getValue().equals(order)) paid.put(t.getKey(), true);
        GameServer.paid(order);
    }
}
