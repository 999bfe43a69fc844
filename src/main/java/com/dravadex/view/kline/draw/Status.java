package com.dravadex.view.kline.draw;

/**
 * The indicator drawn over the main (price) chart.
 */
public enum Status {
    NONE,
    MA,
    EMA,
    BOLL,
    MARK
}
