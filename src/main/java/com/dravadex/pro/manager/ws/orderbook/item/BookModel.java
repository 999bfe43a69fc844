/*
 * One order-book price level, with the numeric values, their display strings and the width state
 * used to animate its bar. The constructors differ in which of these they set, and isDifferent
 * decides whether a level changed.
 */
package com.dravadex.pro.manager.ws.orderbook.item;

import androidx.annotation.Keep;

@Keep
public class BookModel {
    public double price;
    public String priceStr;
    public double size;
    public String sizeStr;
    public String formatSizeStr;
    public String displayAmountStr;
    // 用于动画
    public int sizeWidth = 0;
    public boolean needAnim = false;

    public int animStartWidth;
    public int animEndWidth;
    public long animStartTimeMills;
    public boolean animRunning;
    public int currentWidth;

    public double increaseSize = 0;

    /**
     * The copy keeps price, size and the strings but not sizeWidth, the animation state or
     * increaseSize.
     */
    public BookModel(BookModel model) {
        this.price = model.price;
        this.size = model.size;
        this.priceStr = model.priceStr;
        this.sizeStr = model.sizeStr;
        this.formatSizeStr = model.formatSizeStr;
        this.displayAmountStr = model.displayAmountStr;
    }

    public BookModel(double price, double size, String priceStr, String sizeStr, String formatSizeStr) {
        this.price = price;
        this.size = size;
        this.priceStr = priceStr;
        this.sizeStr = sizeStr;
        this.formatSizeStr = formatSizeStr;
        // The display amount starts as the formatted size.
        this.displayAmountStr = formatSizeStr;
    }

    public BookModel(double price, double size) {
        this.price = price;
        this.size = size;
    }

    public BookModel(double price, double size, double increaseSize) {
        this.price = price;
        this.size = size;
        this.increaseSize = increaseSize;
    }

    /**
     * The strings are ignored, so a level whose width alone changed still counts as different.
     */
    public boolean isDifferent(BookModel model) {
        return this.price != model.price || this.size != model.size
                || this.sizeWidth != model.sizeWidth;
    }
}
