/*
 * Builds the full candle chart on top of the base chart view. The constructor adds a centred
 * spinner that starts hidden and fills the four sub-indicator renderer slots. Each renderer keeps
 * its own paints and slot index, and the view calls it to get the value range, the legend text and
 * the segments between candles. Paging is handled by two flags: onLeftSide asks the listener for
 * older candles only while neither flag is set, and the caller then clears or ends the request
 * through finishLoadMore, loadMoreEnd or resetLoadMore.
 */
package com.dravadex.view.kline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.kline2.ChartColors;
import chart.indicator.MacdValues;
import chart.indicator.RsiValues;
import chart.indicator.WilliamsValues;
import chart.kdj.KdjIndicatorRenderer;
import compat.ColorUtil;
import widget.ChartRenderer;

/**
 * The full candle chart: the base chart with its sub indicators (MACD, KDJ, RSI, WR), a loading
 * spinner, and paging: scrolling to the oldest candle asks the load-more listener for older ones,
 * until the caller reports that there are none.
 */
public class KLineChartView extends BaseKLineChartView {

    /**
     * A 40dp child centred in the layout that starts GONE; only showLoading makes it visible.
     */
    public final ProgressBar progressBar;
    public LoadMoreListener loadMoreListener;
    /**
     * Set by onLeftSide and cleared by finishLoadMore, loadMoreEnd or resetLoadMore; if the caller
     * calls none of them after a request, no further request is made.
     */
    public boolean isLoadingMore = false;
    public boolean loadMoreEnded = false;

    public KLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(40), dpToPx(40));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(progressBar, params);
        progressBar.setVisibility(View.GONE);

        // The same colours are used by every indicator: color1 for the first line, color2 for the
        // second, and color3 only for the KDJ J line.
        int color1 = ColorUtil.getColor(context, ChartColors.colorSlot05);
        int color2 = ColorUtil.getColor(context, ChartColors.colorSlot06);
        int color3 = ColorUtil.getColor(context, ChartColors.colorSlot07);
        float lineWidth = dpToPx(1);
        // Indicator legends take the axis text size, so their text matches the axis labels.
        float textSize = axisTextPaint.getTextSize();

        // The slots are 0 MACD, 1 KDJ, 2 RSI and 3 WR; the MACD bars reuse the chart's profit and
        // loss colours.
        childRenderers[0] = new MacdRenderer(profitColor, lossColor, color1, color2, lineWidth, textSize);
        KdjIndicatorRenderer kdj = new KdjIndicatorRenderer(this);
        kdj.setKColor(color1);
        kdj.setDColor(color2);
        kdj.setJColor(color3);
        kdj.setLineWidth(lineWidth);
        kdj.setTextSize(textSize);
        childRenderers[1] = kdj;
        // The items must be RsiValues here, and WilliamsValues for the WR renderer below, or the
        // cast throws while drawing.
        childRenderers[2] = new TwoLineRenderer("RSI", color1, color2, lineWidth, textSize) {
            @Override
            public float first(Object item) {
                return ((RsiValues) item).getRsi();
            }

            @Override
            public float second(Object item) {
                return ((RsiValues) item).getRsi20();
            }
        };
        childRenderers[3] = new TwoLineRenderer("WR", color1, color2, lineWidth, textSize) {
            @Override
            public float first(Object item) {
                return ((WilliamsValues) item).getR();
            }

            @Override
            public float second(Object item) {
                return ((WilliamsValues) item).getWR20();
            }
        };
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** In landscape the selected candle's values are shown in a box beside it. */
    public void setIsLandscapeScreen(boolean landscape) {
        // Invalidating makes the next draw use the new orientation.
        this.landscape = landscape;
        invalidate();
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /** The requested older candles have arrived (or failed); paging may ask again. */
    public void finishLoadMore() {
        isLoadingMore = false;
    }

    /** There are no older candles: paging stops until resetLoadMore. */
    public void loadMoreEnd() {
        isLoadingMore = false;
        loadMoreEnded = true;
    }

    /**
     * Clears both flags, so the next scroll to the oldest candle sends a request again.
     */
    public void resetLoadMore() {
        isLoadingMore = false;
        loadMoreEnded = false;
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
        // Candles on screen end the loading state.
        if (itemCount > 0) {
            // With no items the spinner keeps its current visibility, so an empty result needs
            // hideLoading from the caller.
            hideLoading();
        }
    }

    @Override
    public void onLeftSide() {
        // The flag is set before the callback runs, so scroll events that arrive while a request
        // is open do not send it again.
        if (loadMoreListener != null && !isLoadingMore && !loadMoreEnded && itemCount > 0) {
            isLoadingMore = true;
            loadMoreListener.onLoadMore();
        }
    }

    /**
     * Reaching the newest candle does nothing.
     */
    @Override
    public void onRightSide() {
    }

    /** Asked for older candles when the chart is scrolled to its oldest one. */
    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** MACD: the histogram as bars around zero, with the DIF and DEA lines. */
    public static class MacdRenderer implements ChartRenderer<MacdValues> {
        public final Paint upPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint downPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint difPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint deaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Stays -1 until setDisplayCount runs; drawBetween skips drawing until then.
         */
        public int slot = -1;

        public MacdRenderer(int upColor, int downColor, int difColor, int deaColor, float lineWidth, float textSize) {
            upPaint.setColor(upColor);
            downPaint.setColor(downColor);
            difPaint.setColor(difColor);
            deaPaint.setColor(deaColor);
            for (Paint p : new Paint[]{upPaint, downPaint, difPaint, deaPaint}) {
                p.setStrokeWidth(lineWidth);
                p.setTextSize(textSize);
            }
        }

        @Override
        public void setTypeface(Typeface typeface) {
            difPaint.setTypeface(typeface);
            deaPaint.setTypeface(typeface);
            upPaint.setTypeface(typeface);
            downPaint.setTypeface(typeface);
        }

        @Override
        public float getMinValue(MacdValues item) {
            // Zero is always inside the range so that the histogram's base line fits. Example:
            // macd 0.4, dif 0.9 and dea 0.6 give a range from 0 to 0.9.
            return Math.min(0, Math.min(item.getMacd(), Math.min(item.getDif(), item.getDea())));
        }

        @Override
        public float getMaxValue(MacdValues item) {
            return Math.max(0, Math.max(item.getMacd(), Math.max(item.getDif(), item.getDea())));
        }

        @Override
        public void drawContent(Canvas canvas, BaseKLineChartView view, int position, float x, float y) {
            MacdValues item = (MacdValues) view.getItem(position);
            // The parameters in the label are fixed text and are not read from the values.
            String text = "MACD(12,26,9)  ";
            canvas.drawText(text, x, y, view.getTextPaint());
            x += view.getTextPaint().measureText(text);
            // A MACD of exactly zero uses the up colour, as the bars do.
            Paint macdPaint = item.getMacd() >= 0 ? upPaint : downPaint;
            text = "MACD:" + view.formatValue(item.getMacd()) + "  ";
            canvas.drawText(text, x, y, macdPaint);
            x += macdPaint.measureText(text);
            text = "DIF:" + view.formatValue(item.getDif()) + "  ";
            canvas.drawText(text, x, y, difPaint);
            x += difPaint.measureText(text);
            canvas.drawText("DEA:" + view.formatValue(item.getDea()), x, y, deaPaint);
        }

        @Override
        public void drawBetween(MacdValues lastPoint, MacdValues currentPoint, float lastX, float currentX,
                                Canvas canvas, BaseKLineChartView view, int position) {
            // Skips drawing when the slot is unset or has no matching child rectangle.
            if (slot < 0 || slot >= view.childRects.size()) {
                return;
            }
            float zero = view.getChildY(slot, 0);
            float top = view.getChildY(slot, currentPoint.getMacd());
            // The bar's half width is 30% of the slot width, with a 1px minimum. Example: slot
            // width 10 gives half 3, so the bar is 6px wide; slot width 2 gives 0.6, which is
            // raised to 1.
            float half = Math.max(1f, view.slotWidth() * 0.3f);
            Paint bar = currentPoint.getMacd() >= 0 ? upPaint : downPaint;
            // Min and max order the edges so that negative bars, whose top lies below the zero
            // line, still draw.
            canvas.drawRect(currentX - half, Math.min(zero, top), currentX + half, Math.max(zero, top), bar);
            view.drawChildLine(slot, canvas, difPaint, lastX, lastPoint.getDif(), currentX, currentPoint.getDif());
            view.drawChildLine(slot, canvas, deaPaint, lastX, lastPoint.getDea(), currentX, currentPoint.getDea());
        }

        @Override
        public void setDisplayCount(int displayCount) {
            // The value passed here is stored as the slot index used for getChildY and
            // drawChildLine.
            this.slot = displayCount;
        }
    }

    /** Two lines of one indicator (RSI or WR); a segment starting at zero is not drawn. */
    public abstract static class TwoLineRenderer implements ChartRenderer<Object> {
        public final String name;
        public final Paint firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public final Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Set only through setDisplayCount; drawBetween here does not check it against childRects.
         */
        public int slot = -1;

        public TwoLineRenderer(String name, int firstColor, int secondColor, float lineWidth, float textSize) {
            this.name = name;
            firstPaint.setColor(firstColor);
            secondPaint.setColor(secondColor);
            for (Paint p : new Paint[]{firstPaint, secondPaint}) {
                p.setStrokeWidth(lineWidth);
                p.setTextSize(textSize);
            }
        }

        public abstract float first(Object item);

        public abstract float second(Object item);

        @Override
        public void setTypeface(Typeface typeface) {
            firstPaint.setTypeface(typeface);
            secondPaint.setTypeface(typeface);
        }

        @Override
        public float getMinValue(Object item) {
            // Zero is not added here, so the range spans only the two lines.
            return Math.min(first(item), second(item));
        }

        @Override
        public float getMaxValue(Object item) {
            return Math.max(first(item), second(item));
        }

        @Override
        public void drawContent(Canvas canvas, BaseKLineChartView view, int position, float x, float y) {
            Object item = view.getItem(position);
            // Example: the name "RSI" gives "RSI(14,20)  RSI14:… RSI20:…"; the numbers are fixed
            // text.
            String text = name + "(14,20)  ";
            canvas.drawText(text, x, y, view.getTextPaint());
            x += view.getTextPaint().measureText(text);
            text = name + "14:" + view.formatValue(first(item)) + "  ";
            canvas.drawText(text, x, y, firstPaint);
            x += firstPaint.measureText(text);
            canvas.drawText(name + "20:" + view.formatValue(second(item)), x, y, secondPaint);
        }

        @Override
        public void drawBetween(Object lastPoint, Object currentPoint, float lastX, float currentX,
                                Canvas canvas, BaseKLineChartView view, int position) {
            // A value of exactly 0f, which marks a window still warming up, skips the segment that
            // starts there. Example: first(lastPoint) 0 and first(currentPoint) 55 draw no line,
            // and the line begins at the next candle.
            if (first(lastPoint) != 0f) {
                view.drawChildLine(slot, canvas, firstPaint, lastX, first(lastPoint), currentX, first(currentPoint));
            }
            if (second(lastPoint) != 0f) {
                view.drawChildLine(slot, canvas, secondPaint, lastX, second(lastPoint), currentX, second(currentPoint));
            }
        }

        @Override
        public void setDisplayCount(int displayCount) {
            this.slot = displayCount;
        }
    }
}
