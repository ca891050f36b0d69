/*
 * Stores the mail list as Gson JSON and two timestamps in a private preference file named
 * "mail_cache". Every accessor is synchronized on the class and writes with commit, so each call
 * finishes its write before returning. A getMails followed by setMails is still two separate
 * steps.
 */
package com.seltatro.snake.helper.cache;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltatro.snake.module.model.MailInfo;
import com.seltatro.snake.rtv.RTVHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The mails kept on the device, and the times of the last handled and the last notice mail.
 */
public class MailCache {
    private static final String KEY_MAILS = "mails";
    private static final String KEY_LAST_HANDLED = "last_handled_time";
    private static final String KEY_LAST_NOTICE = "last_notice_time";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences prefs() {
        return RTVHelper.getApplication().getSharedPreferences("mail_cache", 0);
    }

    public static synchronized List<MailInfo> getMails() {
        // A missing key reads as "[]", an empty list. A stored "null" makes Gson return null,
        // which becomes a new empty list.
        List<MailInfo> mails = new Gson().fromJson(prefs().getString(KEY_MAILS, "[]"),
                new TypeToken<ArrayList<MailInfo>>() {}.getType());
        return mails != null ? mails : new ArrayList<MailInfo>();
    }

    public static synchronized void setMails(List<MailInfo> mails) {
        prefs().edit().putString(KEY_MAILS, new Gson().toJson(mails)).commit();
    }

    public static synchronized long getLastHandledTime() {
        // 0 when never set, which sorts before any real time.
        return prefs().getLong(KEY_LAST_HANDLED, 0);
    }

    public static synchronized void setLastHandledTime(long time) {
        prefs().edit().putLong(KEY_LAST_HANDLED, time).commit();
    }

    public static synchronized long getLastNoticeTime() {
        return prefs().getLong(KEY_LAST_NOTICE, 0);
    }

    public static synchronized void setLastNoticeTime(long time) {
        prefs().edit().putLong(KEY_LAST_NOTICE, time).commit();
    }
}
