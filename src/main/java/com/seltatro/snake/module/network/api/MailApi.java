/*
 * Posts mail requests to the account server, each starting from LoginApi.params() and so carrying
 * the sid. The two claimMail overloads differ only in the handler that wraps the listener,
 * ItemReceiveHandler or ItemUseHandler, and both hand the mail type and timestamp to it before
 * posting the same claim request.
 */
package com.seltatro.snake.module.network.api;

import com.loopj.android.http.RequestParams;
import com.seltatro.snake.helper.cache.MailCache;
import com.seltatro.snake.module.net.BaseHandler;
import com.seltatro.snake.module.net.ItemReceiveHandler;
import com.seltatro.snake.module.net.ItemUseHandler;
import com.seltatro.snake.module.net.MailListHandler;
import com.seltatro.snake.module.network.ApiPath;
import com.seltatro.snake.module.network.HttpClient;

/**
 * The player's mails on the account server.
 */
public class MailApi {
    /** Sends the newest notice time the device holds: the server lists only newer notices. */
    public static void getMails(MailListHandler.MailListListener listener) {
        RequestParams params = LoginApi.params();
        params.put("last_notice_time", String.valueOf(MailCache.getLastNoticeTime()));
        HttpClient.post(ApiPath.baseUrl + "mail/list", params, new MailListHandler(listener));
    }

    public static void claimMail(int type, long id, long timestamp, ItemReceiveHandler.ItemReceiveListener listener) {
        claim(type, id, new ItemReceiveHandler(type, timestamp, listener));
    }

    public static void claimMail(int type, long id, long timestamp, ItemUseHandler.ItemUseListener listener) {
        claim(type, id, new ItemUseHandler(type, timestamp, listener));
    }

    /**
     * The timestamp stays with the handler; the server receives only the mail type and id, as
     * decimal strings.
     */
    private static void claim(int type, long id, BaseHandler handler) {
        RequestParams params = LoginApi.params();
        params.put("mail_type", String.valueOf(type));
        params.put("mail_id", String.valueOf(id));
        HttpClient.post(ApiPath.baseUrl + "mail/claim", params, handler);
    }
}
