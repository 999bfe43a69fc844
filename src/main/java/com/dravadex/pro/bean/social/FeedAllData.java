/*
 * Models one page of social feed results: a list of posts with a total. Each post carries author,
 * text and media, comments, likes, showcased order records, and three local flags (expanded,
 * isShowEmoji, pinned) that start with fixed defaults. Setters store values as given and getters
 * return them, except in Content, where the image and video getters hand back an empty list
 * instead of null. FeedData, Content, Showcases, Record and User are inner classes, so creating
 * one needs an enclosing instance; Image, Like and Video are static nested classes and need none.
 */
package com.dravadex.pro.bean.social;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.List;

/**
 * Tells the Android code shrinker to keep this class and its members. Every nested class below
 * carries the same annotation.
 */
@Keep
public class FeedAllData {

    /**
     * Posts on this page, in list order. It stays null until setRows is called, so readers must
     * check before iterating.
     */
    private List<FeedData> rows;
    /**
     * The total is held as a double, so using it as a count needs a cast; for example, 25.0 cast
     * to int gives 25.
     */
    private double total;

    public List<FeedData> getRows() {
        return rows;
    }

    public double getTotal() {
        return total;
    }

    public void setRows(List<FeedData> rows) {
        this.rows = rows;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    /**
     * An inner, not static, class: creating one needs an enclosing FeedAllData, as in outer.new
     * FeedData().
     */
    @Keep
    public class FeedData {

        /**
         * The three local flags keep these starting values until a setter changes them: expanded
         * and isShowEmoji start false, and pinned starts true.
         */
        private boolean expanded = false;
        private boolean isShowEmoji = false;
        private boolean pinned = true;
        private String channelId;
        private int commentCount;
        private long commentReadDate;
        /**
         * The comments, likes and showcases lists may be null when unset, unlike the image and
         * video getters in Content.
         */
        private List<CommentsModel> comments;
        private Content content;
        private long createdDate;
        private boolean deleted;
        private String earliestUnreadCommentId;
        private String feedId;
        private List<Like> likes;
        private boolean moderator;
        private boolean muted;
        /**
         * pageSize, showMoreCount and totalUnreadComments read 0 until set.
         */
        private int pageSize;
        private int showMoreCount;
        private List<Showcases> showcases;
        private int totalUnreadComments;
        private User user;

        public String getChannelId() {
            return channelId;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public long getCommentReadDate() {
            return commentReadDate;
        }

        public List<CommentsModel> getComments() {
            return comments;
        }

        public Content getContent() {
            return content;
        }

        public long getCreatedDate() {
            return createdDate;
        }

        public String getEarliestUnreadCommentId() {
            return earliestUnreadCommentId;
        }

        public String getFeedId() {
            return feedId;
        }

        public List<Like> getLikes() {
            return likes;
        }

        /**
         * Returns the same muted field as isMuted, so the two getters always agree.
         */
        public boolean getMuted() {
            return muted;
        }

        public int getPageSize() {
            return pageSize;
        }

        /**
         * Reads the public publishTime field declared at the end of the class, which callers can
         * also read and write directly.
         */
        public long getPublishTime() {
            return publishTime;
        }

        public int getShowMoreCount() {
            return showMoreCount;
        }

        public List<Showcases> getShowcases() {
            return showcases;
        }

        public int getTotalUnreadComments() {
            return totalUnreadComments;
        }

        public User getUser() {
            return user;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public boolean isModerator() {
            return moderator;
        }

        public boolean isMuted() {
            return muted;
        }

        public boolean isPinned() {
            return pinned;
        }

        public boolean isShowEmoji() {
            return isShowEmoji;
        }

        public void setChannelId(String channelId) {
            this.channelId = channelId;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public void setCommentReadDate(long commentReadDate) {
            this.commentReadDate = commentReadDate;
        }

        public void setComments(List<CommentsModel> comments) {
            this.comments = comments;
        }

        public void setContent(Content content) {
            this.content = content;
        }

        public void setCreatedDate(long createdDate) {
            this.createdDate = createdDate;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public void setEarliestUnreadCommentId(String earliestUnreadCommentId) {
            this.earliestUnreadCommentId = earliestUnreadCommentId;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public void setFeedId(String feedId) {
            this.feedId = feedId;
        }

        public void setLikes(List<Like> likes) {
            this.likes = likes;
        }

        public void setModerator(boolean moderator) {
            this.moderator = moderator;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        /**
         * Writes the same public publishTime field that callers can assign directly.
         */
        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        /**
         * Writes the isShowEmoji field. The parameter name drops the is prefix, so no this
         * qualifier is needed.
         */
        public void setShowEmoji(boolean showEmoji) {
            isShowEmoji = showEmoji;
        }

        public void setShowMoreCount(int showMoreCount) {
            this.showMoreCount = showMoreCount;
        }

        public void setShowcases(List<Showcases> showcases) {
            this.showcases = showcases;
        }

        public void setTotalUnreadComments(int totalUnreadComments) {
            this.totalUnreadComments = totalUnreadComments;
        }

        public void setUser(User user) {
            this.user = user;
        }

        /**
         * publishTime and pageNo are public. pageNo has no getter or setter and starts at 1 rather
         * than 0.
         */
        public long publishTime;
        public int pageNo = 1;
    }

    /**
     * An inner class, so it needs an enclosing FeedAllData instance to be created.
     */
    @Keep
    public class Content {

        private List<Image> imgs;
        private List<String> tags;
        private String text;
        private List<Video> vids;

        public List<Image> getImgs() {
            // Returns an empty list when no images were set, so callers can loop without a null
            // check. The list from Arrays.asList() has a fixed size of zero, so add or remove on
            // it throws UnsupportedOperationException, and the field itself stays null.
            return imgs == null ? Arrays.asList() : imgs;
        }

        public List<String> getTags() {
            // Unlike the image and video getters, this returns null when no tags were set.
            return tags;
        }

        public String getText() {
            return text;
        }

        public List<Video> getVids() {
            // Same null handling as getImgs: each call returns a new empty fixed-size list, and
            // the field stays null.
            return vids == null ? Arrays.asList() : vids;
        }

        public void setImgs(List<Image> imgs) {
            this.imgs = imgs;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setVids(List<Video> vids) {
            this.vids = vids;
        }

    }

    /**
     * A static nested class with public fields and no accessors; width and height read 0 until
     * set.
     */
    @Keep
    public static class Image {

        public int height;
        public String imageId;
        public String imageUrl;
        public int width;
    }

    @Keep
    public static class Like {

        /**
         * counts reads 0 and selfLiked reads false until set.
         */
        private int counts;
        private String likeCode;
        private boolean selfLiked;

        public int getCounts() {
            return counts;
        }

        public String getLikeCode() {
            return likeCode;
        }

        public boolean isSelfLiked() {
            return selfLiked;
        }

        public void setCounts(int counts) {
            this.counts = counts;
        }

        public void setLikeCode(String likeCode) {
            this.likeCode = likeCode;
        }

        public void setSelfLiked(boolean selfLiked) {
            this.selfLiked = selfLiked;
        }
    }

    /**
     * An inner class, so it needs an enclosing FeedAllData instance to be created.
     */
    @Keep
    public class Showcases {

        private String caseType;
        private String orderId;
        /**
         * Stays null until setRecord is called.
         */
        private Record record;

        public String getCaseType() {
            return caseType;
        }

        public String getOrderId() {
            return orderId;
        }

        public Record getRecord() {
            return record;
        }

        public void setCaseType(String caseType) {
            this.caseType = caseType;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setRecord(Record record) {
            this.record = record;
        }

        /**
         * Nested inside the inner Showcases class, so creating one needs an enclosing Showcases
         * instance, as in showcase.new Record().
         */
        @Keep
        public class Record {

            /**
             * Amounts are stored in two forms. avgPrice, cumQty, cumValue and curLeverage are
             * doubles; the other quantity, price and fee fields are Strings that must be parsed
             * before arithmetic, for example Double.parseDouble("1.5") gives 1.5.
             */
            private double avgPrice;
            private String baseQty;
            private String clOrdID;
            /**
             * createTime reads 0 until set.
             */
            private long createTime;
            private String cumBaseValue;
            private String cumFee;
            private double cumQty;
            private String cumQuoteValue;
            private double cumValue;
            private double curLeverage;
            private String execStatus;
            private String feeCurrency;
            private String leavesBaseQty;
            private String leavesQuoteQty;
            private String ordStatus;
            private String ordType;
            private String orderID;
            private String price;
            private String qtyType;
            private String quoteQty;
            private String side;
            private String stopDirection;
            private String stopPrice;
            private String symbol;
            private String timeInForce;
            /**
             * execInst and posSide are public with no getters or setters, so they are read and
             * written directly.
             */
            public String execInst;
            public String posSide;

            public double getAvgPrice() {
                return avgPrice;
            }

            public String getBaseQty() {
                return baseQty;
            }

            public String getClOrdID() {
                return clOrdID;
            }

            public long getCreateTime() {
                return createTime;
            }

            public String getCumBaseValue() {
                return cumBaseValue;
            }

            public String getCumFee() {
                return cumFee;
            }

            public double getCumQty() {
                return cumQty;
            }

            public String getCumQuoteValue() {
                return cumQuoteValue;
            }

            public double getCumValue() {
                return cumValue;
            }

            public double getCurLeverage() {
                return curLeverage;
            }

            public String getExecStatus() {
                return execStatus;
            }

            public String getFeeCurrency() {
                return feeCurrency;
            }

            public String getLeavesBaseQty() {
                return leavesBaseQty;
            }

            public String getLeavesQuoteQty() {
                return leavesQuoteQty;
            }

            public String getOrdStatus() {
                return ordStatus;
            }

            public String getOrdType() {
                return ordType;
            }

            public String getOrderID() {
                return orderID;
            }

            public String getPrice() {
                return price;
            }

            public String getQtyType() {
                return qtyType;
            }

            public String getQuoteQty() {
                return quoteQty;
            }

            public String getSide() {
                return side;
            }

            public String getStopDirection() {
                return stopDirection;
            }

            public String getStopPrice() {
                return stopPrice;
            }

            public String getSymbol() {
                return symbol;
            }

            public String getTimeInForce() {
                return timeInForce;
            }

            public void setAvgPrice(double avgPrice) {
                this.avgPrice = avgPrice;
            }

            public void setBaseQty(String baseQty) {
                this.baseQty = baseQty;
            }

            public void setClOrdID(String clOrdID) {
                this.clOrdID = clOrdID;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public void setCumBaseValue(String cumBaseValue) {
                this.cumBaseValue = cumBaseValue;
            }

            public void setCumFee(String cumFee) {
                this.cumFee = cumFee;
            }

            public void setCumQty(double cumQty) {
                this.cumQty = cumQty;
            }

            public void setCumQuoteValue(String cumQuoteValue) {
                this.cumQuoteValue = cumQuoteValue;
            }

            public void setCumValue(double cumValue) {
                this.cumValue = cumValue;
            }

            public void setCurLeverage(double curLeverage) {
                this.curLeverage = curLeverage;
            }

            public void setExecStatus(String execStatus) {
                this.execStatus = execStatus;
            }

            public void setFeeCurrency(String feeCurrency) {
                this.feeCurrency = feeCurrency;
            }

            public void setLeavesBaseQty(String leavesBaseQty) {
                this.leavesBaseQty = leavesBaseQty;
            }

            public void setLeavesQuoteQty(String leavesQuoteQty) {
                this.leavesQuoteQty = leavesQuoteQty;
            }

            public void setOrdStatus(String ordStatus) {
                this.ordStatus = ordStatus;
            }

            public void setOrdType(String ordType) {
                this.ordType = ordType;
            }

            public void setOrderID(String orderID) {
                this.orderID = orderID;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setQtyType(String qtyType) {
                this.qtyType = qtyType;
            }

            public void setQuoteQty(String quoteQty) {
                this.quoteQty = quoteQty;
            }

            public void setSide(String side) {
                this.side = side;
            }

            public void setStopDirection(String stopDirection) {
                this.stopDirection = stopDirection;
            }

            public void setStopPrice(String stopPrice) {
                this.stopPrice = stopPrice;
            }

            public void setSymbol(String symbol) {
                this.symbol = symbol;
            }

            public void setTimeInForce(String timeInForce) {
                this.timeInForce = timeInForce;
            }

        }
    }

    /**
     * A static nested class with public fields and no accessors; width and height read 0 until
     * set.
     */
    @Keep
    public static class Video {

        public int height;
        public String streamId;
        public String streamUrl;
        public String thumbnailsUrl;
        public int width;
    }

    /**
     * An inner class, so it needs an enclosing FeedAllData instance to be created.
     */
    @Keep
    public class User {

        private String nickName;
        private String photoUri;
        /**
         * vipLevel reads 0 until set.
         */
        private int vipLevel;

        public String getNickName() {
            return nickName;
        }

        public String getPhotoUri() {
            return photoUri;
        }

        public int getVipLevel() {
            return vipLevel;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setPhotoUri(String photoUri) {
            this.photoUri = photoUri;
        }

        public void setVipLevel(int vipLevel) {
            this.vipLevel = vipLevel;
        }

    }
}
