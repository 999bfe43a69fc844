/*
 * Kept bean for a message template: a type, title and content plus three action groups, web, app
 * and backup. Each group has an action type and target; the web and app groups also have a
 * fallback target, while the backup group has none. Every field starts as an empty string, so
 * getters return empty text rather than null until a setter or outside population stores something
 * else. Accessors keep the snake-case field names, such as getWeb_action_target, so the bean
 * property names match the field names.
 */
package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

@Keep
public class MessageTemplateResp {
    private String type = "";
    private String title = "";
    private String content = "";
    private String web_action_type = "";
    private String web_action_target = "";
    private String web_fallback_action_target = "";
    private String app_action_type = "";
    private String app_action_target = "";
    private String app_fallback_action_target = "";
    /**
     * Backup group holds only a type and target, with no fallback field.
     */
    private String backup_action_type = "";
    private String backup_action_target = "";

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

    public void setApp_action_target(String app_action_target) {
        this.app_action_target = app_action_target;
    }

    public void setApp_action_type(String app_action_type) {
        this.app_action_type = app_action_type;
    }

    public void setApp_fallback_action_target(String app_fallback_action_target) {
        this.app_fallback_action_target = app_fallback_action_target;
    }

    public void setBackup_action_target(String backup_action_target) {
        this.backup_action_target = backup_action_target;
    }

    public void setBackup_action_type(String backup_action_type) {
        this.backup_action_type = backup_action_type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWeb_action_target(String web_action_target) {
        this.web_action_target = web_action_target;
    }

    public void setWeb_action_type(String web_action_type) {
        this.web_action_type = web_action_type;
    }

    public void setWeb_fallback_action_target(String web_fallback_action_target) {
        this.web_fallback_action_target = web_fallback_action_target;
    }
}
