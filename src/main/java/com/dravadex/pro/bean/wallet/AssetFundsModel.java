/*
 * Describes one fund-flow entry and builds its amount and time text lazily, caching each string on
 * first use. The isSameDay flag is never computed here; callers set it through setSameDay.
 */
package com.dravadex.pro.bean.wallet;

import androidx.annotation.Keep;

import app.config.cache.MarketInfoCache;
import app.util.DateUtils;
import app.util.NumberFormatUtils;

@Keep
public class AssetFundsModel {
    public String currency;
    public String side ;
    public double changeAmount ;
    public String fundType ;
    public long createTime ;
    public String balance ;
    public int currencyCode ;
    public String amountStr;
    public String timeStr;
    public boolean isSameDay;
    /**
     * Formats changeAmount once at the currency's value scale and caches the result. Later changes
     * to changeAmount or currency are not reflected unless amountStr is reset to null.
     */
    public String getAmountStr() {
        if(amountStr == null){
            int scale = MarketInfoCache.getInstance().getCurrencyValueScale(currency);
            amountStr = NumberFormatUtils.formatFixedTrimmed(changeAmount,scale);
        }
        return amountStr;
    }

    /**
     * Caches the formatted createTime on first call, passing the value to DateUtils.formatDate
     * unconverted.
     */
    public String getTimeStr(){
        if(timeStr == null){
            timeStr = DateUtils.formatDate(createTime,"yyyy-MM-dd HH:mm:ss");
        }
        return timeStr;
    }

    public boolean isSameDay() {
        return isSameDay;
    }

    public void setSameDay(boolean sameDay) {
        isSameDay = sameDay;
    }
}
