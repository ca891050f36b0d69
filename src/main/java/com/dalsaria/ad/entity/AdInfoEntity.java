/*
 * Holds one cached ad as a flat record that DatabaseHelper stores. Every instance field is an int
 * or a String, so each one maps to an INTEGER or TEXT column named after the field. id is the
 * autoincrement key that save writes back. The accessors only copy values, and DatabaseHelper
 * bypasses them by reading and writing the fields directly.
 */
package com.dalsaria.ad.entity;

/**
 * One ad of the ad server as stored in the local cache (a row of its table; id is the key).
 */
public class AdInfoEntity {
    /**
     * Has no accessor; DatabaseHelper sets it by reflection from the inserted row id and uses it
     * to match rows on update and delete.
     */
    private int id;
    /**
     * Each field name is also its column name, so renaming a field breaks its link to the data
     * already stored in an existing table.
     */
    private String adId;
    private String adImageUrl;
    /**
     * Kept as plain text; nothing in this class parses or checks the date.
     */
    private String opendate;
    private String closedate;
    private String md5;
    private String admasterurl;
    private String admasterclickurl;
    private String miaozhengurl;
    private String miaozhengclickurl;
    private String clickparams;
    private String ctime;
    /**
     * Kept as an INTEGER column; its meaning comes from the code that sets it.
     */
    private int isDownloadVideo;
    private int isSave;
    private int iscloseadtag;
    private int seconds;
    private int showTimes;
    private int clicktimes;
    private int type;
    private int isopenadmaster;
    private int isopenmiaozheng;
    private int clickable;

    public String getAdId() { return adId; }
    public void setAdId(String adId) { this.adId = adId; }
    public String getAdImageUrl() { return adImageUrl; }
    public void setAdImageUrl(String adImageUrl) { this.adImageUrl = adImageUrl; }
    public String getOpendate() { return opendate; }
    public void setOpendate(String opendate) { this.opendate = opendate; }
    public String getClosedate() { return closedate; }
    public void setClosedate(String closedate) { this.closedate = closedate; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }
    public String getAdmasterurl() { return admasterurl; }
    public void setAdmasterurl(String admasterurl) { this.admasterurl = admasterurl; }
    public String getAdmasterclickurl() { return admasterclickurl; }
    public void setAdmasterclickurl(String admasterclickurl) { this.admasterclickurl = admasterclickurl; }
    public String getMiaozhengurl() { return miaozhengurl; }
    public void setMiaozhengurl(String miaozhengurl) { this.miaozhengurl = miaozhengurl; }
    public String getMiaozhengclickurl() { return miaozhengclickurl; }
    public void setMiaozhengclickurl(String miaozhengclickurl) { this.miaozhengclickurl = miaozhengclickurl; }
    public String getClickparams() { return clickparams; }
    public void setClickparams(String clickparams) { this.clickparams = clickparams; }
    /**
     * ctime has no getter, but it is still saved and loaded through reflection like the other
     * fields.
     */
    public void setCtime(String ctime) { this.ctime = ctime; }
    public int getIsDownloadVideo() { return isDownloadVideo; }
    public void setIsDownloadVideo(int isDownloadVideo) { this.isDownloadVideo = isDownloadVideo; }
    /**
     * Like ctime, isSave is written and read only by reflection.
     */
    public void setIsSave(int isSave) { this.isSave = isSave; }
    public int getIscloseadtag() { return iscloseadtag; }
    public void setIscloseadtag(int iscloseadtag) { this.iscloseadtag = iscloseadtag; }
    public int getSeconds() { return seconds; }
    public void setSeconds(int seconds) { this.seconds = seconds; }
    public int getShowTimes() { return showTimes; }
    public void setShowTimes(int showTimes) { this.showTimes = showTimes; }
    public int getClicktimes() { return clicktimes; }
    public void setClicktimes(int clicktimes) { this.clicktimes = clicktimes; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getIsopenadmaster() { return isopenadmaster; }
    public void setIsopenadmaster(int isopenadmaster) { this.isopenadmaster = isopenadmaster; }
    public int getIsopenmiaozheng() { return isopenmiaozheng; }
    public void setIsopenmiaozheng(int isopenmiaozheng) { this.isopenmiaozheng = isopenmiaozheng; }
    public int getClickable() { return clickable; }
    public void setClickable(int clickable) { this.clickable = clickable; }
}
