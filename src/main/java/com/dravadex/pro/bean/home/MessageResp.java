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
     * title and link default to "" instead of null; the other strings start as null.
     */
    private String title = "";
    private String link = "";
    private String type;
    /**
     * The alias is the same as the field name.
     */
    @SerializedName("showLinkFlag")
    private double showLinkFlag;
    /**
     * Stored under ID but exposed through getId and setId.
     */
    private int ID;
    /**
     * Public, yet also reachable through getReadFlag and setReadFlag; defaults to 0.
     */
    public int readFlag = 0;

    {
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
     * The long createTime is widened to double on return.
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
     * Both time getters format the same createTime through DateUtils: this one as a relative age,
     * getTimeStr with pattern yyyy-MM-dd HH:mm:ss, a 24-hour clock with seconds.
     */
    public String getTimeStamp() {
        return DateUtils.formatTimeAgo(createTime);
    }

    public String getTimeStr() {
        return DateUtils.formatDate(createTime, "yyyy-MM-dd HH:mm:ss");
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setAppAction(Map<String, String> map) {
        this.appAction = map;
    }

    public void setBackupAction(Map<String, String> map) {
        this.backupAction = map;
    }

    public void setCategory(String str) {
        this.category = str;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setCreateTime(long j) {
        this.createTime = j;
    }

    public void setId(int i) {
        this.ID = i;
    }

    public void setLang(String str) {
        this.lang = str;
    }

    public void setLink(String str) {
        this.link = str;
    }

    public void setMAppAction(String str) {
        this.mAppAction = str;
    }

    public void setMWebAction(String str) {
        this.mWebAction = str;
    }

    public void setParams(Map<String, String> map) {
        this.params = map;
    }

    public void setPlatform(String str) {
        this.platform = str;
    }

    public void setReadFlag(int i) {
        this.readFlag = i;
    }

    public void setShowLinkFlag(double d) {
        this.showLinkFlag = d;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setType(String str) {
        this.type = str;
    }
}
