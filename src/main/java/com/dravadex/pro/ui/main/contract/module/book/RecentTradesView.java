/*
 * Draws a recent-trades table: a header row of four titles, then up to maxRows rows each showing
 * time, side, price and amount. setTrades copies at most maxRows trades and invalidates; onDraw
 * measures the titles and side labels through updateLayout, draws the header, then each trade, or
 * a placeholder block in clear mode. Columns hang off centerX: the side label ends gap left of it
 * and the price starts gap right of it, while time and amount sit at the padded edges.
 */
package com.dravadex.pro.ui.main.contract.module.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import font.FontResources;

import com.dravadex.pro.manager.ws.lasttrade.LastTradeModel;

import app.resources.ColorRes;
import app.resources.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

import app.util.AppConfig;
import app.util.DisplayUtils;

import compat.ColorUtil;

public class RecentTradesView extends View {

    public Paint paint;
    public Rect textBounds;
    /**
     * Cap on rows kept and drawn; onMeasure reserves exactly this many rows below the header.
     */
    public int maxRows;

    public int rowHeight =  DisplayUtils.dpToPx(32);
    public int horizontalPadding = DisplayUtils.dpToPx(14);
    public int textSize = DisplayUtils.dpToPx(12);

    public int headerColor;
    public int textColor;
    public int buyColor;
    public int sellColor;
    public int clearColor;

    public List<LastTradeModel> trades;

    /**
     * With cachedWidth, a single-entry cache for measureTextWidth: the last string measured and
     * its width.
     */
    public String lastText;
    public int cachedWidth;
    /**
     * Width seen by the last onDraw, compared in updateLayout to skip remeasuring.
     */
    public int lastWidth;
    public String firstTitle;
    public String secondTitle;
    public String thirdTitle;
    public String fourthTitle;
    public String buyLabel;
    public String sellLabel;

    public int gap;

    public int baselineY;
    /**
     * Number of trades held, set by setTrades and never above maxRows.
     */
    public int rowCount;

    public int secondTitleWidth;
    public int fourthTitleWidth;
    public int buyLabelWidth;
    public int sellLabelWidth;

    public int centerX;
    public boolean isClearView = false;

    /**
     * Remeasures only when the text differs from the previous call, so consecutive rows with the
     * same amount string reuse the width.
     */
    public final int measureTextWidth(String text, Paint paint, Rect textBounds) {
        if (lastText.equals(text))
            return cachedWidth;
        lastText = text;
        paint.getTextBounds(text, 0, text.length(), textBounds);
        cachedWidth = textBounds.width();
        return cachedWidth;
    }

    public RecentTradesView(Context context) {
        this(context, null);
    }

    public RecentTradesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.textBounds = new Rect();
        this.lastText = "";
        this.lastWidth = 0;
        this.maxRows = 15;
        this.trades = new ArrayList<>();

        headerColor = ColorUtil.getColor(context, ColorRes.headerText);
        textColor = ColorUtil.getColor(context, ColorRes.primaryText);
        buyColor = ColorUtil.getColor(context, ColorRes.buyText);
        sellColor = ColorUtil.getColor(context, ColorRes.sellText);

        paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        if (AppConfig.useCustomFont) {
            Typeface typeface = getResources().getFont(FontResources.textFont);
            paint.setTypeface(typeface);
        }
        paint.setAntiAlias(true);
        paint.setFontFeatureSettings(ColorUtil.getString(context, ResourceIds2.fontFeatureSettings));
        clearColor = ColorUtil.getColor(context, ColorRes.placeholder);

        // Titles and labels must be loaded here, because updateLayout measures them on the first
        // draw.
        setTitles("");
    }

    public final void drawHeader(Canvas canvas, int left, int right) {
        paint.setColor(headerColor);
        canvas.drawText(firstTitle, left + horizontalPadding, baselineY, paint);
        canvas.drawText(secondTitle, centerX - secondTitleWidth - gap, baselineY, paint);
        canvas.drawText(thirdTitle, centerX + gap, baselineY, paint);
        canvas.drawText(fourthTitle, right - fourthTitleWidth - horizontalPadding, baselineY, paint);
    }

    public final void drawTrade(Canvas canvas, LastTradeModel trade, int left, int right, int y) {
        // Time
        paint.setColor(textColor);
        canvas.drawText(trade.timeStr, left, y, paint);

        // Buy / Sell
        paint.setColor(trade.isBuy ? buyColor : sellColor);
        // A trade with zero or negative price or size shows "--" in place of the side label.
        boolean isValidLabel = !(trade.price <= 0 || trade.size <= 0);
        final String label = trade.isBuy ? this.buyLabel : this.sellLabel;
        final int width = trade.isBuy ? this.buyLabelWidth : this.sellLabelWidth;
        // Right-aligned so the label ends gap left of centerX, under the side title.
        canvas.drawText(isValidLabel ? label : "--", centerX - gap - width, y, paint);

        // Price
        paint.setColor(textColor);
        canvas.drawText(trade.priceStr, centerX + gap, y, paint);

        // Amount (right aligned)
        int amountWidth = measureTextWidth(trade.displaySizeStr, paint, textBounds);
        // Right-aligned at right, which onDraw has already inset by the padding.
        canvas.drawText(trade.displaySizeStr, right - amountWidth, y, paint);
    }

    public final void updateLayout(int width) {
        // A baselineY of 0 marks the measurements as stale, as it is before the first draw and
        // after updateSideLabels.
        if (baselineY != 0 && width == lastWidth)
            return;

        // Basic header
        paint.getTextBounds(secondTitle, 0, secondTitle.length(), textBounds);
        secondTitleWidth = textBounds.width();
        // Centers text vertically in a row, using the side title's height.
        baselineY = rowHeight / 2 + textBounds.height() / 2;

        paint.getTextBounds(fourthTitle, 0, fourthTitle.length(), textBounds);
        fourthTitleWidth = textBounds.width();

        paint.getTextBounds(buyLabel, 0, buyLabel.length(), textBounds);
        buyLabelWidth = textBounds.width();

        paint.getTextBounds(sellLabel, 0, sellLabel.length(), textBounds);
        sellLabelWidth = textBounds.width();
        centerX = width / 2;
    }

    public void updateSideLabels(String name, boolean isSymbolMode) {
        if (isSymbolMode) {
            // Only symbol mode swaps the labels; otherwise the current ones stay.
            this.buyLabel = getResources().getString(ResourceIds2.buyAlternate);
            this.sellLabel = getResources().getString(ResourceIds2.sellAlternate);
            // Forces updateLayout to measure the new labels on the next draw.
            baselineY = 0;
            invalidate();
        }
    }

    public void setTrades(List<LastTradeModel> trades) {
        if (trades == null) return;
        if (isClearView)
            return;

        this.trades.clear();

        // Copies rather than keeps the caller's list; a longer list is cut to its first maxRows.
        if (trades.size() <= maxRows) {
            this.trades.addAll(trades);
        } else {
            this.trades.addAll(new ArrayList<>(trades.subList(0, maxRows)));
        }

        this.rowCount = this.trades.size();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (width == 0 || height == 0)
            return;

        updateLayout(width);

        int left = 0;
        int right = width;

        drawHeader(canvas, left, right);

        // Trade rows are inset by the padding, whereas drawHeader got the full width and adds the
        // padding itself.
        left += horizontalPadding;
        right -= horizontalPadding;

        lastWidth = width;

        if (isClearView) {
            paint.setColor(clearColor);
            // The placeholder spans from below the header to one row above the bottom, inside the
            // padding.
            canvas.drawRect(left, rowHeight, right, height - rowHeight, paint);
            return;
        }

        if (rowCount > 0) {
            for (int i = 0; i < rowCount; i++) {
                LastTradeModel model = trades.get(i);
                // Rows start one rowHeight down, below the header: with rowHeight 96 and baselineY
                // 60, the first trade's baseline is 156.
                int y = baselineY + (i + 1) * rowHeight;
                drawTrade(canvas, model, left, right, y);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // One header row + maxRows trade rows
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = rowHeight * (maxRows + 1);
        setMeasuredDimension(width, height);
    }

    /**
     * While set, setTrades drops data, so the rows held before stay in place until new trades
     * arrive after it is cleared.
     */
    public void setIsClearView(boolean clearView) {
        this.isClearView = clearView;
        invalidate();
    }

    public void setTitles(String symbolName) {
        this.firstTitle = getResources().getString(ResourceIds2.timeTitle);
        this.secondTitle = getResources().getString(ResourceIds2.sideTitle);
        this.thirdTitle = getResources().getString(ResourceIds2.priceTitle);
        this.fourthTitle = getResources().getString(ResourceIds2.amountTitle);
        this.buyLabel = getResources().getString(ResourceIds2.buy);
        this.sellLabel = getResources().getString(ResourceIds2.sell);
        gap = DisplayUtils.dpToPx(8);
    }
}
