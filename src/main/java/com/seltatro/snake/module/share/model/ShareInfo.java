/*
 * Plain data holder for share content; imageUrls starts as an empty list, not null.
 */
package com.seltatro.snake.module.share.model;

import java.util.ArrayList;

public class ShareInfo {

    public String title;
    public String url;
    public String content;

    public boolean isLocal;
    public String source;
    public String extra;

    public ArrayList<String> imageUrls = new ArrayList<>();

}
