/*
 * Holds a page of moderator entries with a long total. Each ModeratorItem has public fields plus
 * getters and setters for every field except creator.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ModeratorModel {

    public long total;
    public List<ModeratorItem> rows;

    @Keep
    public static class ModeratorItem{

        /**
         * creator has no accessor, so it is read and written directly.
         */
        public boolean creator;
        public boolean moderator;
        public String channelId;
        /**
         * createTime is a boxed Long and may be null; assigning getCreateTime() to a long then
         * throws NullPointerException.
         */
        public Long createTime;
        public String nickName;
        public String url;

        public String getChannelId() {
            return channelId;
        }

        public Long getCreateTime() {
            return createTime;
        }

        public boolean getModerator() {
            return moderator;
        }

        public String getNickName() {
            return nickName;
        }

        public String getUrl() {
            return url;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setCreateTime(Long createTime) {
            this.createTime = createTime;
        }

        public void setModerator(boolean moderator) {
            this.moderator = moderator;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setUrl(String url) {
            this.url = url;
        }


    }
}
