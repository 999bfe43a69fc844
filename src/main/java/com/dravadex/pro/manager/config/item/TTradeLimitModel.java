/*
 * Holds a counted list of trade limit notices, each with target symbols, text, a link and its time
 * window. TradeLimitItem declares only a copy constructor, so a new item needs an existing one.
 */
package com.dravadex.pro.manager.config.item;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class TTradeLimitModel {
    /**
     * 交易限制列表总个数
     */
    public int total;

    /**
     * 交易限制时间列表
     */
    public List<TradeLimitItem> rows;

    @Keep
    public static class TradeLimitItem {
        /**
         * symbol列表，或者base货币列表，或者all字符串
         */
        public String symbol;
        /**
         * 公告提示内容
         */
        public String content;
        /**
         * 公告跳转地址
         */
        public String url;
        /**
         * 公告时间创建时间
         */
        public long createTime;
        /**
         * 生效时间
         */
        public long startTime;
        /**
         * 失效时间
         */
        public long endTime;

        /**
         * Copies every field except createTime, which stays 0 in the copy; a null item throws
         * NullPointerException.
         */
        public TradeLimitItem(TradeLimitItem item) {
            symbol = item.symbol;
            content = item.content;
            url = item.url;
            startTime = item.startTime;
            endTime = item.endTime;
        }
    }
}
