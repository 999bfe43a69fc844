/*
 * Response bean for home-page banners: a total count plus a list of banner items, each holding
 * display text, image and aspect settings, link targets, timing values and scroll and action
 * options.
 */
package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class HomeBannerResp {

    public int total;

    /**
     * Starts as an empty list, so it is non-null until something assigns a different value.
     */
    public ArrayList<THomeBannerItem> rows = new ArrayList<>();

    @Keep
    public static class THomeBannerItem {
        public long createTime;
        public String bgImageUrl;
        public String aspectRatio;
        public String backgroundImageUrl;
        public String content;
        public String pageUrl;
        public String lang;
        public String title;
        /**
         * The three timing fields start at zero, and autoScroll starts at 1.
         */
        public long showTimeInterval = 0;
        public long listedTime = 0;
        public long expiredTime = 0;
        public String platform;
        public int autoScroll = 1;
        /**
         * Action type and content start as empty strings rather than null.
         */
        public String actionType = "";
        public String actionContent = "";
        public String openAppPage;
        public String clickAction;
        public String openWebPage;
    }
}
