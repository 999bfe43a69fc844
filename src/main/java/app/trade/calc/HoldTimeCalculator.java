/*
 * Looks up a perpetual product's funding interval in MarketInfoCache, given in seconds, and
 * converts it to whole hours, falling back to 8 when the symbol is empty or unknown or the
 * interval is under one hour.
 */
package app.trade.calc;

import android.text.TextUtils;

import app.config.cache.MarketInfoCache;
import com.dravadex.pro.manager.config.item.PerpetualProduct;

import java.util.concurrent.TimeUnit;

public class HoldTimeCalculator {
    // 获取合约资金费率收取的间隔（小时）
    public static int getHoldHours(String symbol){
        int r = 0;
        if(!TextUtils.isEmpty(symbol)){
            // 指定合约费率周期
            PerpetualProduct spotProduct = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
            if (spotProduct != null) {
                // toHours truncates: 28800 s gives 8 and 5400 s gives 1, while 1800 s gives 0 and
                // so the default.
                r = (int) TimeUnit.SECONDS.toHours(spotProduct.fundingInterval);
            }
        }
        if(r==0){
            //默认8小时
            r=8;
        }
        return r;
    }

}
