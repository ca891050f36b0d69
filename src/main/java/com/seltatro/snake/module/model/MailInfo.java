/*
 * Holds one mail as Gson reads it from the mail list answer, plus local flags for read, reward and
 * merge state, and a nested type for each attachment. isSameMail, hasAnnexes and isPending read
 * these fields to decide a mail's identity and whether it still needs the player's attention.
 */
package com.seltatro.snake.module.model;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 邮件实体模型
 *
 */
public class MailInfo {


    public final static int TYPE_NOTICE = 1;
    public final static int TYPE_REWARD = 2;


    @SerializedName("mail_id")
    public long id;

    @SerializedName("mail_type")
    public int type;

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("imgurl")
    public String imgUrl;

    @SerializedName("add_time")
    public long timestamp;

    @SerializedName("attachment")
    public List<MailAnnex> annexes;

    /**
     * Without SerializedName these three fields map under their own names; MailListHandler sets
     * mark to 2 for a freshly fetched copy and to 1 for a cached one before merging.
     */
    public boolean read;
    public boolean rewarded;

    public int mark;

    /**
     * Two mails match only when both id and type agree, since an id alone may repeat across types;
     * a null other gives false, which lets the first mail pass the dedupe in MailListHandler.
     */
    public boolean isSameMail(@Nullable MailInfo other) {

        return other != null && id == other.id && type == other.type;
    }

    public boolean hasAnnexes() {
        return annexes != null && !annexes.isEmpty();
    }

    /**
     * Pending means unread, or read but with attachments not yet rewarded: read true, two annexes
     * and rewarded false gives true.
     */
    public boolean isPending() {
        return !read || (hasAnnexes() && !rewarded);
    }

    @Override
    public String toString() {
        return "MailInfo{" +
                "id=" + id +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", icon='" + imgUrl + '\'' +
                ", timestamp=" + timestamp +
                ", annexs=" + annexes +
                ", read=" + read +
                ", rewarded=" + rewarded +
                ", mark=" + mark +
                '}';
    }

    public static class MailAnnex {

        public final static int TYPE_COIN = 1;
        public final static int TYPE_DIAMOND = 2;
        public final static int TYPE_SKIN = 3;

        @SerializedName("name")
        public String name;

        @SerializedName("type")
        public int type;

        @SerializedName("imgurl")
        public String imgUrl;

        @SerializedName("coin")
        public int coin;

        @SerializedName("diamond")
        public int diamond;

        @SerializedName("skin_id")
        public int skinId;
    }

    public final static int STATUS_UNREAD = 1;
    public final static int STATUS_READ = 2;
}
