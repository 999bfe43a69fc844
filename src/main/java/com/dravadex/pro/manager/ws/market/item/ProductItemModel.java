/*
 * Base row model for a tradable symbol in market lists, holding raw prices and volumes alongside
 * their formatted strings and UI flags. Subclasses fill the strings in their calculate methods,
 * and getChangeRateStr adds the sign from isRise to the unsigned changeRateStr. Equality and
 * hashing use only symbol, price, turnover and isEven, so two rows count as equal when those match
 * even if other fields differ. isSuspend picks the spot or perpetual product from MarketInfoCache
 * according to isSpot.
 */
package com.dravadex.pro.manager.ws.market.item;

import androidx.annotation.Keep;

import com.dravadex.pro.manager.config.item.BaseProduct;

import java.util.Objects;

import app.config.cache.MarketInfoCache;

@Keep
public class ProductItemModel {
    public String symbol = "", baseCurrency = "", quoteCurrency = "";
    public double lastPrice = 0;
    public double highPrice = 0;
    public double lowPrice = 0;
    public double openPrice = 0;
    public double turnover = 0;
    public double volume = 0;
    public double indexPrice = 0;
    public double askPrice = 0;
    public double bidPrice = 0;

    public double price = 0;
    public String priceStr = "0";
    public String closeStr = "0";
    public String openStr = "0";
    public String highStr = "0";
    public String lowStr = "0";
    public String indexPriceStr = "0";

    public String volumeStr = "--";
    public String turnoverStr = "0.00 USD";
    public long timeStamp = 0;
    public boolean needChangeAnim = false;

    public double changeRate = 0.0;
    public String changeRateStr = "--";
    public boolean isRise = true;
    public boolean isSpot = false;

    public double sortValue = 0.0;

    public boolean isFavor = false;
    public boolean isHot = false;
    public boolean isEven = false;

    /**
     * Re-sets every field to the same defaults as the initializers, except isSpot, which keeps its
     * initial false.
     */
    public ProductItemModel() {
        this.symbol = "";
        this.baseCurrency = "";
        this.quoteCurrency = "";
        this.lastPrice = 0f;
        this.highPrice = 0f;
        this.lowPrice = 0f;
        this.openPrice = 0f;
        this.turnover = 0f;
        this.volume = 0f;
        this.indexPrice = 0f;
        this.askPrice = 0f;
        this.bidPrice = 0f;
        this.price = 0f;
        this.priceStr = "0";
        this.closeStr = "0";
        this.openStr = "0";
        this.highStr = "0";
        this.lowStr = "0";
        this.indexPriceStr = "0";
        this.volumeStr = "--";
        this.turnoverStr = "0.00 USD";
        this.timeStamp = 0;
        this.needChangeAnim = false;

        this.changeRate = 0.0;
        this.changeRateStr = "--";
        this.isRise = true;

        this.sortValue = 0.0;

        this.isFavor = false;
        this.isHot = false;
        this.isEven = false;
    }

    /**
     * Copies only the symbol, price text, change values, turnover, flags and isSpot; price and the
     * other fields keep their initializer defaults, so a copy's price is 0 and it equals its
     * source only if the source's price is also 0.
     */
    public ProductItemModel(ProductItemModel o) {
        this.symbol = o.symbol;
        this.priceStr = o.priceStr;
        this.isRise = o.isRise;
        this.changeRate = o.changeRate;
        this.changeRateStr = o.changeRateStr;
        this.turnover = o.turnover;
        this.turnoverStr = o.turnoverStr;
        this.isFavor = o.isFavor;
        this.isHot = o.isHot;
        this.isEven = o.isEven;
        this.isSpot = o.isSpot;
    }

    /**
     * Sets only the symbol; all other fields keep their initializer defaults.
     */
    public ProductItemModel(String symbol) {
        this.symbol = symbol;
    }

    @Override
    public int hashCode() {
        return Objects.hash(symbol, price, turnover, isEven);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ProductItemModel) {
            ProductItemModel product = (ProductItemModel) obj;
            // symbol must be non-null here; prices are compared with ==, so rows with the same
            // symbol but different prices are different.
            return this.symbol.equals(product.symbol)
                    && this.price == product.price
                    && this.turnover == product.turnover
                    && this.isEven == product.isEven;
        }
        return false;
    }

    /**
     * The dash value marks a rate that has not been computed and is returned unchanged; otherwise
     * 5.00 becomes +5.00% or -5.00% depending on isRise.
     */
    public String getChangeRateStr() {
        if (changeRateStr.equals("--")) {
            return "--";
        } else {
            return isRise ? String.format("+%s%%", changeRateStr) : String.format("-%s%%", changeRateStr);
        }
    }

    /**
     * Works like getChangeRateStr, but the falling case uses the Unicode minus sign instead of a
     * hyphen.
     */
    public String getChangeRateStrWithUnicode() {
        if (changeRateStr.equals("--")) {
            return "--";
        } else {
            return isRise ? String.format("+%s%%", changeRateStr) : String.format("−%s%%", changeRateStr);
        }
    }

    /**
     * Looks up the product by the symbol argument, not this.symbol; a symbol missing from the
     * cache counts as not suspended.
     */
    public boolean isSuspend(String symbol) {
        BaseProduct product;
        if (isSpot) {
            product = MarketInfoCache.getInstance().getSpotPairProduct(symbol);
        } else {
            product = MarketInfoCache.getInstance().getPerpetualProduct(symbol);
        }
        return product != null && product.isSuspend();
    }
}
