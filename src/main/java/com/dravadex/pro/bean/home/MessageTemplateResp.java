package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

/**
 * Every field defaults to "", so getters return "" rather than null unless a setter was given
 * null.
 */
@Keep
public class MessageTemplateResp {
    private String type = "";
    private String title = "";
    private String content = "";
    /**
     * Web and app each have a type, a target and a fallback target; the backup group has only a
     * type and a target.
     */
    private String web_action_type = "";
    private String web_action_target = "";
    private String web_fallback_action_target = "";
    private String app_action_type = "";
    private String app_action_target = "";
    private String app_fallback_action_target = "";
    private String backup_action_type = "";
    private String backup_action_target = "";

    /**
     * Accessors keep the snake_case field names, e.g. getApp_action_target for app_action_target.
     */
    public String getApp_action_target() {
        return this.app_action_target;
    }

    public String getApp_action_type() {
        return this.app_action_type;
    }

    public String getApp_fallback_action_target() {
        return this.app_fallback_action_target;
    }

    public String getBackup_action_target() {
        return this.backup_action_target;
    }

    public String getBackup_action_type() {
        return this.backup_action_type;
    }

    public String getContent() {
        return this.content;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getWeb_action_target() {
        return this.web_action_target;
    }

    public String getWeb_action_type() {
        return this.web_action_type;
    }

    public String getWeb_fallback_action_target() {
        return this.web_fallback_action_target;
    }

    public void setApp_action_target(String str) {
        this.app_action_target = str;
    }

    public void setApp_action_type(String str) {
        this.app_action_type = str;
    }

    public void setApp_fallback_action_target(String str) {
        this.app_fallback_action_target = str;
    }

    public void setBackup_action_target(String str) {
        this.backup_action_target = str;
    }

    public void setBackup_action_type(String str) {
        this.backup_action_type = str;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setType(String str) {
        this.type = str;
    }

    public void setWeb_action_target(String str) {
        this.web_action_target = str;
    }

    public void setWeb_action_type(String str) {
        this.web_action_type = str;
    }

    public void setWeb_fallback_action_target(String str) {
        this.web_fallback_action_target = str;
    }
}
