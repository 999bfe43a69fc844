/*
 * Kept bean for one marketing banner: type, background image, button label, separate app and web
 * button targets, content, platform, position, title and three numeric values, read and written
 * through plain getters and setters.
 */
package com.dravadex.pro.bean.home;

import androidx.annotation.Keep;

@Keep
public class HomeMarketingBannerResp {
    private String bannerType;
    private String bgImageUrl;
    private String button;
    /**
     * The two target fields keep underscores while their accessors are camel case, so a tool that
     * maps by field name sees button_app_target and one that maps by bean property sees
     * buttonAppTarget.
     */
    private String button_app_target;
    private String button_web_target;
    private String content;
    /**
     * createTime, defaultFlag and showTitleIcon are held as doubles, so any whole-number or flag
     * value arrives as a double such as 1.0, and callers that compare or format it must allow for
     * that.
     */
    private double createTime;
    private double defaultFlag;
    private String platform;
    private String position;
    private double showTitleIcon;
    private String title;

    public String getBannerType() {
        return bannerType;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public String getButton() {
        return button;
    }

    /**
     * Returns the button_app_target field.
     */
    public String getButtonAppTarget() {
        return button_app_target;
    }

    /**
     * Returns the button_web_target field.
     */
    public String getButtonWebTarget() {
        return button_web_target;
    }

    public String getContent() {
        return content;
    }

    public double getCreateTime() {
        return createTime;
    }

    public double getDefaultFlag() {
        return defaultFlag;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPosition() {
        return position;
    }

    public double getShowTitleIcon() {
        return showTitleIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public void setButtonAppTarget(String buttonAppTarget) {
        this.button_app_target = buttonAppTarget;
    }

    public void setButtonWebTarget(String buttonWebTarget) {
        this.button_web_target = buttonWebTarget;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(double createTime) {
        this.createTime = createTime;
    }

    public void setDefaultFlag(double defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setShowTitleIcon(double showTitleIcon) {
        this.showTitleIcon = showTitleIcon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
