/*
 * Kept bean for one user message, with text fields, app, backup and extra parameter maps, a read
 * flag and a creation time. Two getters derive display strings from createTime through DateUtils:
 * a relative time and a fixed-pattern date. Gson's SerializedName annotation binds the link-flag
 * field to its JSON key.
 */
package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

import app.util.DateUtils;

import com.google.gson.annotations.SerializedName;

@Keep
public class MessageResp {

    private String category;
    private String content;
    /**
     * Stored as a long, but getCreateTime widens it to double, and both formatted getters pass
     * this raw value to DateUtils.
     */
    private long createTime;
    private String createTimeStr;
    private String lang;
    private String mAppAction;
    private String mWebAction;
    private Map<String, String> appAction;
    private Map<String, String> backupAction;
    private Map<String, String> params;
    private String platform;
    /**
     * Title and link default to empty strings, while most other text fields start as null.
     */
    private String title = "";
    private String link = "";
    private String type;
    /**
     * Names the JSON key explicitly; it is the same as the field name, so the key stays fixed even
     * if the field is renamed.
     */
    @SerializedName("showLinkFlag")
    private double showLinkFlag;
    /**
     * Upper-case field name; it is reached through getId and setId.
     */
    private int ID;
    /**
     * Public and also exposed through a getter and setter, so it can be changed either way.
     */
    public int readFlag = 0;

    {
        // Gives params an empty HashMap on every construction, so getParams is non-null unless
        // setParams or outside population puts null there.
        params = new HashMap<>();
    }

    public Map<String, String> getAppAction() {
        return appAction;
    }

    public Map<String, String> getBackupAction() {
        return backupAction;
    }

    public String getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the long createTime widened to double; very large values can lose precision.
     */
    public double getCreateTime() {
        return createTime;
    }

    public int getId() {
        return ID;
    }

    public String getLang() {
        return lang;
    }

    public String getLink() {
        return link;
    }

    public String getMAppAction() {
        return mAppAction;
    }

    public String getMWebAction() {
        return mWebAction;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getPlatform() {
        return platform;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public double getShowLinkFlag() {
        return showLinkFlag;
    }

    /**
     * Relative-time text is computed on each call from createTime, so it changes as the current
     * time moves on.
     */
    public String getTimeStamp() {
        return DateUtils.formatTimeAgo(createTime);
    }

    /**
     * Formats createTime with a 24-hour year-month-day hour-minute-second pattern; units and time
     * zone handling rest with DateUtils.
     */
    public String getTimeStr() {
        return DateUtils.formatDate(createTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setAppAction(Map<String, String> appAction) {
        this.appAction = appAction;
    }

    public void setBackupAction(Map<String, String> backupAction) {
        this.backupAction = backupAction;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.ID = id;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMAppAction(String mAppAction) {
        this.mAppAction = mAppAction;
    }

    public void setMWebAction(String mWebAction) {
        this.mWebAction = mWebAction;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public void setShowLinkFlag(double showLinkFlag) {
        this.showLinkFlag = showLinkFlag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
