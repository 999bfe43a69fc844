package com.dravadex.view.kline;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small chart beside the trade form: the same chart, which can also show that a period has
 * no candles at all.
 */
public class SimpleKLineChartView extends KLineChartView {

    public SimpleKLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleKLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The period has no candles: the spinner stops and no candle is drawn. */
    public void showEmpty() {
        hideLoading();
        hideSelection();
    }
}
