/*
 * Holds a user's public profile: ids, nickname, photo, level and rank, follower and subscriber
 * totals, introduction, role types and media icons. Getters return fields as stored and setters
 * store values as given. The list getters return the stored lists themselves, so a change made
 * through one is seen by every later reader.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class UserData {

    /**
     * followed : false
     * vipLevel : 1
     * fullRankName : 社区达人
     * followersTotal : 8071
     * subscribersTotal : 0
     * smallLevel : 0
     * subName : XPTUSDT
     * roleTypes : ["ML","UL"]
     */

    private String channelId;
    /**
     * displayPnl is kept as text, so any arithmetic on it needs a parse first.
     */
    private String displayPnl;
    /**
     * followed is a String even though the sample shows false, so reading it as a flag needs a
     * text comparison such as "true".equals(getFollowed()).
     */
    private String followed;
    private String nickName;
    /**
     * userId is an int while channelId is a String; an unset userId reads 0.
     */
    private int userId;
    private String photoUri;
    private int vipLevel;
    private String fullRankName;
    /**
     * The totals are ints, so the largest value they hold is 2147483647.
     */
    private int followersTotal;
    private int subscribersTotal;
    private int smallLevel;
    private String selfIntroduction;
    private String subName;
    /**
     * Both lists are null until set; the sample roleTypes holds two codes.
     */
    private List<String> roleTypes;
    private List<String> mediaIcons;

    public String getChannelId() {
        return channelId;
    }

    public String getDisplayPnl() {
        return displayPnl;
    }

    public String getFollowed() {
        return followed;
    }

    public int getFollowersTotal() {
        return followersTotal;
    }

    public String getFullRankName() {
        return fullRankName;
    }

    public List<String> getMediaIcons() {
        return mediaIcons;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public List<String> getRoleTypes() {
        return roleTypes;
    }

    public String getSelfIntroduction() {
        return selfIntroduction;
    }

    public int getSmallLevel() {
        return smallLevel;
    }

    public String getSubName() {
        return subName;
    }

    public int getSubscribersTotal() {
        return subscribersTotal;
    }

    public int getUserId() {
        return userId;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setDisplayPnl(String displayPnl) {
        this.displayPnl = displayPnl;
    }

    public void setFollowed(String followed) {
        this.followed = followed;
    }

    public void setFollowersTotal(int followersTotal) {
        this.followersTotal = followersTotal;
    }

    public void setFullRankName(String fullRankName) {
        this.fullRankName = fullRankName;
    }

    public void setMediaIcons(List<String> mediaIcons) {
        this.mediaIcons = mediaIcons;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setRoleTypes(List<String> roleTypes) {
        this.roleTypes = roleTypes;
    }

    public void setSelfIntroduction(String selfIntroduction) {
        this.selfIntroduction = selfIntroduction;
    }

    public void setSmallLevel(int smallLevel) {
        this.smallLevel = smallLevel;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setSubscribersTotal(int subscribersTotal) {
        this.subscribersTotal = subscribersTotal;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
