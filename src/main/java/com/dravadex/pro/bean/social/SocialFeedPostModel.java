/*
 * Holds posting limits and feed settings as public fields. videoConDurSeconds starts at 30 and
 * pollingIntervalSeconds at 5; the rest stay 0 or null until set.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

@Keep
public class SocialFeedPostModel {

    /**
     * createTime : 1741239919538
     * maxShowCaseSize : 5
     * maxContext : 1000
     * maxVideoSize : 3
     * feedRequestInterval : 20,120
     * maxWarnMessageLength : 100
     * maxImageSize : 8
     * feedDelayDates : 3
     * collapsedRowCount : 14
     */

    public String platform;
    public long createTime;
    public int maxShowCaseSize;
    public int maxContext;
    public int videoConDurSeconds = 30;          //视频最大播放时长
    public int pollingIntervalSeconds = 5;  //轮询间隔时长（单位：秒）
    public int maxVideoSize;
    /**
     * One string holding two numbers, as in the sample 20,120, so it must be split on the comma
     * before use.
     */
    public String feedRequestInterval;
    public String videoExpiration;
    public int maxImageSize;
    public int maxReportExtraLength;
    public int feedDelayDates;
    /**
     * A String, not an int, so it must be parsed before being compared with a length.
     */
    public String maxWarnMessageLength;
    public int collapsedRowCount;
    public int commentCollapsedRowCount;
    public int pageSizeLimit;
    public int maxCommentLength;
    public String maxUrl;
}
