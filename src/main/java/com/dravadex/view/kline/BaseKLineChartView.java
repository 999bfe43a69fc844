/*
 * Draws a candle chart, with its volume and sub-indicator areas, from a TabDataSource adapter. The
 * adapter's observer calls notifyChanged, which re-reads the item count and the latest close and
 * clamps the scroll position. layoutAreas divides the height into the main, volume and
 * sub-indicator rectangles, and getItemX turns a candle index, the slot width and chartScrollX
 * into a screen x. On each onDraw, calculateRange first finds the visible candles and the value
 * range of every area. The draw methods then map values through priceToY, getVolumeY and
 * getChildY, which all depend on those ranges, so calculateRange must run first. Touches go to
 * drags of order and position rows when row actions are set, and otherwise to the inherited
 * gesture handling.
 */
package com.dravadex.view.kline;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.dravadex.view.kline.draw.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.kline2.ChartColors;
import app.time.DateTimeFormatter;
import app.util.NumberFormatUtils;
import compat.ColorUtil;
import widget.ChartRenderer;
import widget.TabDataSource;
import widget.ValueFormatter;

/**
 * The candle chart: a main area with candles (or a close-price line) and the indicator chosen by
 * the main status, a volume area, and one area per shown sub indicator, above a row of dates.
 * Candles come from the adapter, oldest first; the newest sits at the right edge, less the
 * over-scroll range, until the user scrolls back. A long press selects a candle and shows its
 * values; order and position rows from the adapter's items are drawn over the main area.
 */
public abstract class BaseKLineChartView extends BaseKLineDrawEntityView {

    /** Sub indicator codes, in the order of the renderers: 0 MACD, 1 KDJ, 2 RSI, 3 WR. */
    public final ChartRenderer[] childRenderers = new ChartRenderer[4];

    public TabDataSource adapter;
    public int itemCount = 0;
    /**
     * Both callbacks do the same work, because the chart only needs the new count and latest
     * close, which notifyChanged re-reads.
     */
    public final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyChanged();
        }

        @Override
        public void onInvalidated() {
            notifyChanged();
        }
    };

    public DateTimeFormatter dateTimeFormatter;
    public String[] selectPopTexts;
    public Drawable watermark;

    public int gridRows = 4;
    public int gridColumns = 4;
    public float overScrollRange = 0;
    /** Height of the volume area and of each sub indicator area. */
    public int childHeight;
    public int headerHeight;
    public int dateHeight;
    /** Width of one candle's slot at zoom 1. */
    public float pointWidth;
    public boolean landscape = false;

    /**
     * Chooses which overlay lines calculateRange includes and which ones drawMain and drawHeaders
     * draw over the candles.
     */
    public Status mainStatus = Status.MA;
    public boolean mainDrawLine = false;
    /**
     * Each entry is an index into childRenderers, and the renderer at that index must be set
     * before drawing, since calculateRange and drawChildren call it without a null check.
     */
    public List<Integer> showChildList = new ArrayList<>();

    public final Rect mainRect = new Rect();
    public final Rect volRect = new Rect();
    public final List<Rect> childRects = new ArrayList<>();

    /**
     * startIndex and stopIndex are the first and last visible candles; calculateRange overwrites
     * them on every draw, and stopIndex below startIndex means nothing is visible.
     */
    public int startIndex = 0;
    public int stopIndex = -1;
    public float mainMax;
    public float mainMin;
    /**
     * Pixels per price unit in the main area, set by calculateRange so that the padded range
     * exactly fills mainRect's height.
     */
    public float mainScaleY = 1f;
    public float volMax;
    /**
     * childMax and childMin are indexed by slot, that is by position in showChildList, not by
     * indicator code, so at most four sub indicators can be shown.
     */
    public float[] childMax = new float[4];
    public float[] childMin = new float[4];

    /** The candle chosen by a long press, or -1. */
    public int selectedIndex = -1;
    public boolean entityDragging = false;

    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint axisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint upPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint downPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint closeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint line1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint line2Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint line3Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint popupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint latestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseKLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChartPaints();
    }

    public BaseKLineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initChartPaints();
    }

    private void initChartPaints() {
        // Sizes are fixed in dp and converted once here; the area sizes are then used by
        // layoutAreas and the drawing code.
        childHeight = dpToPx(50);
        headerHeight = dpToPx(14);
        dateHeight = dpToPx(18);
        pointWidth = dpToPx(7);
        float textSize = dpToPx(9);
        float lineWidth = dpToPx(1);

        int textColorValue = ColorUtil.getColor(getContext(), ChartColors.colorSlot17);
        gridPaint.setColor(ColorUtil.getColor(getContext(), ChartColors.colorSlot18));
        gridPaint.setStrokeWidth(1);
        axisTextPaint.setColor(textColorValue);
        axisTextPaint.setTextSize(textSize);
        axisTextPaint.setFontFeatureSettings(fontFeatures);
        textPaint.setTextSize(textSize);
        textPaint.setFontFeatureSettings(fontFeatures);

        upPaint.setColor(profitColor);
        upPaint.setStrokeWidth(lineWidth);
        downPaint.setColor(lossColor);
        downPaint.setStrokeWidth(lineWidth);

        closeLinePaint.setColor(highlightColor);
        closeLinePaint.setStrokeWidth(lineWidth);
        closeLinePaint.setStyle(Paint.Style.STROKE);

        line1Paint.setColor(ColorUtil.getColor(getContext(), ChartColors.colorSlot05));
        line2Paint.setColor(ColorUtil.getColor(getContext(), ChartColors.colorSlot06));
        line3Paint.setColor(ColorUtil.getColor(getContext(), ChartColors.colorSlot07));
        markPaint.setColor(ColorUtil.getColor(getContext(), ChartColors.colorSlot08));
        for (Paint p : new Paint[]{line1Paint, line2Paint, line3Paint, markPaint}) {
            p.setStrokeWidth(lineWidth);
            p.setTextSize(textSize);
            p.setFontFeatureSettings(fontFeatures);
        }

        selectPaint.setColor(textColorValue);
        selectPaint.setStrokeWidth(lineWidth);
        selectPaint.setTextSize(textSize);
        popupPaint.setColor(labelBackground);
        popupPaint.setStyle(Paint.Style.FILL);
        latestPaint.setColor(textColorValue);
        latestPaint.setStrokeWidth(lineWidth);
        latestPaint.setTextSize(textSize);
    }

    // ---- settings -------------------------------------------------------------------------

    public void setAdapter(TabDataSource adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        // The same adapter also serves as entityProvider, so the row overlay reads the same items
        // the chart draws.
        this.entityProvider = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Runs even for a null adapter, so the count drops to zero and the chart is cleared.
        notifyChanged();
    }

    public void setDateTimeFormatter(DateTimeFormatter formatter) {
        this.dateTimeFormatter = formatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.priceFormatter = formatter;
        invalidate();
    }

    public void setGridRows(int rows) {
        // At least one row is kept, because drawGrid and drawAxisText divide the main area's
        // height by gridRows.
        this.gridRows = Math.max(1, rows);
        invalidate();
    }

    public void setGridColumns(int columns) {
        // Likewise, drawGrid and drawAxisText divide the width by gridColumns.
        this.gridColumns = Math.max(1, columns);
        invalidate();
    }

    /** The watermark drawn in the middle of the main area. */
    public void setDravadexBitmap(int drawableRes) {
        this.watermark = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        for (Paint p : new Paint[]{axisTextPaint, textPaint, line1Paint, line2Paint, line3Paint, markPaint,
                selectPaint, latestPaint}) {
            p.setTypeface(typeface);
        }
        for (ChartRenderer renderer : childRenderers) {
            if (renderer != null) {
                renderer.setTypeface(typeface);
            }
        }
        invalidate();
    }

    /** The labels of the selected candle's values: time, open, high, low, close, change, change %. */
    public void setSelectPopText(String[] texts) {
        this.selectPopTexts = texts;
    }

    /** Room kept right of the newest candle, for its price label. */
    public void setOverScrollRange(float range) {
        this.overScrollRange = range;
        invalidate();
    }

    /** Draws the closes as one line instead of candles. */
    public void setMainDrawLine(boolean drawLine) {
        this.mainDrawLine = drawLine;
        invalidate();
    }

    public void changeMainDrawType(Status status) {
        this.mainStatus = status;
        invalidate();
    }

    /** The sub indicators to show, by code, top to bottom. */
    public void setShowChildList(List<Integer> codes) {
        // The list is copied, so later changes to the caller's list cannot change the layout. The
        // areas are laid out again at once because their heights depend on how many sub indicators
        // are shown.
        this.showChildList = new ArrayList<>(codes);
        layoutAreas(getWidth(), getHeight());
        invalidate();
    }

    /** Row callbacks for the orders and positions drawn over the main area. */
    public void setOrderDrawHandler(widget.ItemActionListener listener) {
        this.entityActions = listener;
        invalidate();
    }

    public void scrollToEnd() {
        // Any fling is stopped first, so it cannot move the chart away again. A scroll of 0 puts
        // the newest candle at the right edge.
        scroller.forceFinished(true);
        chartScrollX = 0;
        invalidate();
    }

    public void hideSelection() {
        selectedIndex = -1;
        isLongPress = false;
        invalidate();
    }

    // ---- data ---------------------------------------------------------------------------------

    public void notifyChanged() {
        itemCount = adapter == null ? 0 : adapter.getCount();
        // A selection past the new end would point at a missing candle, so it is dropped.
        if (selectedIndex >= itemCount) {
            selectedIndex = -1;
        }
        // With no candles the latest price becomes 0, which drawLatestPrice then maps through the
        // default range.
        latestPrice = itemCount > 0 ? getEntity(itemCount - 1).Close : 0f;
        // Clamps the scroll into [0, getMaxScrollX()], so shrinking the data or the zoom cannot
        // leave the view past the oldest candle.
        chartScrollX = Math.max(getMinScrollX(), Math.min(getMaxScrollX(), chartScrollX));
        invalidate();
    }

    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    public KLineEntity getEntity(int position) {
        return (KLineEntity) adapter.getItem(position);
    }

    public Paint getTextPaint() {
        return axisTextPaint;
    }

    /** Indicator values are shown with two decimals. */
    public String formatValue(float value) {
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.2f", value);
    }

    public String formatPrice(float value) {
        // Prices use the value formatter when one is set, and the two-decimal form otherwise.
        return priceFormatter == null ? formatValue(value) : priceFormatter.formatNumber(value);
    }

    // ---- geometry -----------------------------------------------------------------------------

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutAreas(w, h);
    }

    public final void layoutAreas(int w, int h) {
        mainWidth = w;
        int children = showChildList.size();
        // The lower areas are taken from the bottom first, and the main area gets what remains.
        // For example, with h = 800 px, dateHeight = 36 px, childHeight = 100 px and two sub
        // indicators, mainBottom is 800 − 36 − 300 = 464. The max with headerHeight keeps the main
        // area from getting a negative height on a short view.
        int mainBottom = Math.max(headerHeight, h - dateHeight - (1 + children) * childHeight);
        mainRect.set(0, headerHeight, w, mainBottom);
        // Each lower area's header strip lies inside its childHeight band, so the drawing area
        // itself is childHeight − headerHeight tall.
        volRect.set(0, mainBottom + headerHeight, w, mainBottom + childHeight);
        childRects.clear();
        int top = mainBottom + childHeight;
        for (int i = 0; i < children; i++) {
            childRects.add(new Rect(0, top + headerHeight, w, top + childHeight));
            top += childHeight;
        }
    }

    public float slotWidth() {
        // The zoomed width of one candle slot; every x and index conversion goes through it.
        return pointWidth * chartScale;
    }

    public float rightEdge() {
        return mainWidth - overScrollRange;
    }

    /** Screen x of a candle's centre. While all candles fit, they start at the left edge. */
    public float getItemX(int index) {
        float dataWidth = itemCount * slotWidth();
        // While the data fits, the scroll is ignored. For example, 20 candles of 14 px take 280
        // px; if the right edge is at 1000, candle 0 is centred at 7.
        if (dataWidth <= rightEdge()) {
            return (index + 0.5f) * slotWidth();
        }
        // Otherwise the newest candle is anchored at the right edge, and chartScrollX shifts
        // everything right to reveal older candles. For example, with 200 candles of 14 px (2800
        // px) and a right edge at 1000, scroll 0 puts the last centre at 993 and candle 0's left
        // edge at −1800.
        return rightEdge() - dataWidth + (index + 0.5f) * slotWidth() + chartScrollX;
    }

    public int indexOfX(float x) {
        float first = getItemX(0) - slotWidth() / 2;
        // Floor maps any x within a slot to that candle, and the clamp sends points left or right
        // of the data to the first or last candle. With no candles the clamp yields 0.
        int index = (int) Math.floor((x - first) / slotWidth());
        return Math.max(0, Math.min(itemCount - 1, index));
    }

    @Override
    public int getMinScrollX() {
        return 0;
    }

    @Override
    public int getMaxScrollX() {
        // At the maximum scroll the oldest candle's left edge reaches x = 0. In the example above
        // this is 2800 − 1000 = 1800.
        return (int) Math.max(0, itemCount * slotWidth() - rightEdge());
    }

    @Override
    public float getMainTop() {
        return mainRect.top;
    }

    @Override
    public float getMainBottom() {
        return mainRect.bottom;
    }

    @Override
    public float priceToY(float price) {
        // Larger prices map higher on screen; yToPrice below is its exact inverse, using the same
        // mainMax and mainScaleY.
        return mainRect.top + (mainMax - price) * mainScaleY;
    }

    @Override
    public float yToPrice(float y) {
        return mainMax - (y - mainRect.top) / mainScaleY;
    }

    public float getVolumeY(float volume) {
        // With no volume in view, every bar and line collapses onto the bottom of the area.
        if (volMax <= 0) {
            return volRect.bottom;
        }
        return volRect.bottom - volume / volMax * volRect.height();
    }

    /** Y of a value in the sub indicator area at the given slot (its place in the shown list). */
    public float getChildY(int slot, float value) {
        Rect rect = childRects.get(slot);
        float range = childMax[slot] - childMin[slot];
        // A zero range, including the 0/0 that calculateRange sets for a slot without data, maps
        // every value to the area's middle instead of dividing by zero.
        if (range == 0) {
            return rect.centerY();
        }
        return rect.top + (childMax[slot] - value) / range * rect.height();
    }

    public void drawChildLine(int slot, Canvas canvas, Paint paint, float startX, float startValue, float stopX, float stopValue) {
        // Renderers pass their slot here, and an out-of-range slot draws nothing rather than
        // failing in getChildY.
        if (slot < 0 || slot >= childRects.size()) {
            return;
        }
        canvas.drawLine(startX, getChildY(slot, startValue), stopX, getChildY(slot, stopValue), paint);
    }

    public final void calculateRange() {
        // first is the left edge of candle 0's slot, so dividing by the slot width gives the
        // candle under a given x. With first = −1800 and 14 px slots, x = 0 gives startIndex 128,
        // and x = 1000 gives (1000 + 1800) / 14 = 200, clamped to 199.
        float first = getItemX(0) - slotWidth() / 2;
        startIndex = Math.max(0, (int) Math.floor((0 - first) / slotWidth()));
        stopIndex = Math.min(itemCount - 1, (int) Math.floor((mainWidth - first) / slotWidth()));

        // Inverted sentinels make the first included value both the max and the min; they stay
        // inverted when no value was included.
        mainMax = -Float.MAX_VALUE;
        mainMin = Float.MAX_VALUE;
        volMax = 0;
        for (int slot = 0; slot < showChildList.size(); slot++) {
            childMax[slot] = -Float.MAX_VALUE;
            childMin[slot] = Float.MAX_VALUE;
        }
        for (int i = startIndex; i <= stopIndex; i++) {
            KLineEntity entity = getEntity(i);
            // In line mode only closes are plotted, so highs and lows must not widen the range.
            if (mainDrawLine) {
                includeMain(entity.Close);
            } else {
                includeMain(entity.High);
                includeMain(entity.Low);
            }
            switch (mainStatus) {
                case MA:
                    includeMain(entity.MA5Price);
                    includeMain(entity.MA10Price);
                    includeMain(entity.MA20Price);
                    break;
                case EMA:
                    includeMain(entity.ema5);
                    includeMain(entity.ema10);
                    includeMain(entity.ema20);
                    break;
                case BOLL:
                    includeMain(entity.up);
                    includeMain(entity.dn);
                    break;
                case MARK:
                    includeMain(entity.markPrice);
                    break;
                default:
                    break;
            }
            // The moving averages of volume are included so their lines stay inside the volume
            // area.
            volMax = Math.max(volMax, Math.max(entity.Volume, Math.max(entity.MA5Volume, entity.MA10Volume)));
            for (int slot = 0; slot < showChildList.size(); slot++) {
                // The renderer is found by code, but its range is stored by slot.
                ChartRenderer renderer = childRenderers[showChildList.get(slot)];
                childMax[slot] = Math.max(childMax[slot], renderer.getMaxValue(entity));
                childMin[slot] = Math.min(childMin[slot], renderer.getMinValue(entity));
            }
        }
        // No nonzero value in view falls back to a range of 0 to 1, so the scale stays finite.
        if (mainMax < mainMin) {
            mainMax = 1;
            mainMin = 0;
        }
        if (mainMax == mainMin) {
            // A flat range is opened by 1% plus 0.01. For example, a constant price of 100 gives a
            // pad of 1.01, so the range becomes 98.99 to 101.01.
            float pad = Math.abs(mainMax) * 0.01f + 0.01f;
            mainMax += pad;
            mainMin -= pad;
        }
        // A margin above and below keeps the extreme candles off the area's edges.
        float margin = (mainMax - mainMin) * 0.05f;
        // For example, a range of 90 to 110 gains 1 on each side, becoming 89 to 111, and
        // mainScaleY becomes the area's height / 22.
        mainMax += margin;
        mainMin -= margin;
        mainScaleY = mainRect.height() / (mainMax - mainMin);
        for (int slot = 0; slot < showChildList.size(); slot++) {
            // A slot with no data is set to 0/0, which getChildY draws at the area's middle.
            if (childMax[slot] < childMin[slot]) {
                childMax[slot] = 0;
                childMin[slot] = 0;
            }
        }
    }

    /** Zero means "not computed yet" for prices and indicators, so it never widens the range. */
    private void includeMain(float value) {
        if (value == 0f) {
            return;
        }
        mainMax = Math.max(mainMax, value);
        mainMin = Math.min(mainMin, value);
    }

    // ---- touch --------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (entityActions != null && adapter != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // When the press starts a row drag, the down event is consumed below and never
                    // reaches the inherited gesture handling, so the drag cannot also scroll or
                    // long-press the chart.
                    entityDragging = startEntityDrag(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (entityDragging) {
                        updateEntityDrag(event, adapter.getItems());
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (entityDragging) {
                        entityDragging = false;
                        if (hasTempEntityChange()) {
                            // The change is committed only when the drag actually changed a row; a
                            // press without movement commits nothing.
                            commitTempEntity(event.getX(), event.getY());
                        }
                        invalidate();
                        // Ending a drag consumes the up or cancel, so it is not also handled as a
                        // tap.
                        return true;
                    }
                    break;
                default:
                    break;
            }
            if (entityDragging) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        super.onLongPress(event);
        if (itemCount > 0) {
            // The candle nearest the press becomes the selection; indexOfX clamps presses beyond
            // the data to the first or last candle.
            selectedIndex = indexOfX(event.getX());
            invalidate();
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap on a row action wins; otherwise a tap clears an open selection; otherwise it is
        // left unhandled.
        if (entityActions != null && adapter != null && handleTap(e, adapter.getItems())) {
            invalidate();
            return true;
        }
        if (selectedIndex >= 0) {
            hideSelection();
            return true;
        }
        return false;
    }

    // ---- drawing ------------------------------------------------------------------------------

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mainWidth stays 0 until the first layout, so nothing is drawn before the view has a
        // size.
        if (mainWidth <= 0) {
            return;
        }
        drawGrid(canvas);
        if (watermark != null) {
            // The watermark uses its own size, or 80 × 20 dp when it reports none, and is capped
            // to the main area, then centred in it.
            int w = Math.min(watermark.getIntrinsicWidth() > 0 ? watermark.getIntrinsicWidth() : dpToPx(80), mainRect.width());
            int h = Math.min(watermark.getIntrinsicHeight() > 0 ? watermark.getIntrinsicHeight() : dpToPx(20), mainRect.height());
            watermark.setBounds(mainRect.centerX() - w / 2, mainRect.centerY() - h / 2,
                    mainRect.centerX() + w / 2, mainRect.centerY() + h / 2);
            watermark.draw(canvas);
        }
        // The grid and watermark are drawn even with no data; everything below needs at least one
        // candle.
        if (itemCount <= 0) {
            return;
        }
        calculateRange();
        if (stopIndex < startIndex) {
            return;
        }
        canvas.save();
        // Limits the candle, volume and indicator drawing to the chart's width; the axis labels
        // and overlays drawn after restore are not limited by it.
        canvas.clipRect(0, 0, mainWidth, getHeight());
        drawMain(canvas);
        drawVolume(canvas);
        drawChildren(canvas);
        canvas.restore();
        drawAxisText(canvas);
        drawHeaders(canvas);
        drawLatestPrice(canvas);
        // Rows are drawn only when row actions, a price formatter and the adapter's items are all
        // present.
        if (entityActions != null && priceFormatter != null && adapter.getItems() != null) {
            drawEntities(canvas, adapter.getItems());
        }
        drawSelection(canvas);
    }

    public final void drawGrid(Canvas canvas) {
        // gridRows + 1 lines are drawn, so both the top and the bottom edge of the main area get a
        // line.
        float rowSpace = mainRect.height() / (float) gridRows;
        for (int i = 0; i <= gridRows; i++) {
            float y = mainRect.top + rowSpace * i;
            canvas.drawLine(0, y, mainWidth, y, gridPaint);
        }
        canvas.drawLine(0, volRect.bottom, mainWidth, volRect.bottom, gridPaint);
        for (Rect rect : childRects) {
            canvas.drawLine(0, rect.bottom, mainWidth, rect.bottom, gridPaint);
        }
        float columnSpace = mainWidth / (float) gridColumns;
        float bottom = childRects.isEmpty() ? volRect.bottom : childRects.get(childRects.size() - 1).bottom;
        // Only the inner column lines are drawn, running from the top of the main area to the
        // bottom of the lowest area.
        for (int i = 1; i < gridColumns; i++) {
            float x = columnSpace * i;
            canvas.drawLine(x, mainRect.top, x, bottom, gridPaint);
        }
    }

    public final void drawMain(Canvas canvas) {
        // The body is 70% of the slot and at least 2 px wide. For example, a 14 px slot gives a
        // body 9.8 px wide and a gap of 4.2 px.
        float halfBody = Math.max(1f, slotWidth() * 0.35f);
        Path closePath = new Path();
        for (int i = startIndex; i <= stopIndex; i++) {
            KLineEntity entity = getEntity(i);
            float x = getItemX(i);
            if (mainDrawLine) {
                if (i == startIndex) {
                    closePath.moveTo(x, priceToY(entity.Close));
                } else {
                    closePath.lineTo(x, priceToY(entity.Close));
                }
            } else {
                // Close ≥ open counts as up, so an unchanged candle takes the up colour.
                Paint paint = entity.Close >= entity.Open ? upPaint : downPaint;
                canvas.drawLine(x, priceToY(entity.High), x, priceToY(entity.Low), paint);
                float top = priceToY(Math.max(entity.Open, entity.Close));
                float bottom = priceToY(Math.min(entity.Open, entity.Close));
                // A flat candle still shows as a one-pixel bar.
                canvas.drawRect(x - halfBody, top, x + halfBody, Math.max(bottom, top + 1), paint);
            }
            // Each overlay segment joins the previous candle to this one, so the first visible
            // candle only starts the lines.
            if (i > startIndex) {
                KLineEntity prev = getEntity(i - 1);
                float prevX = getItemX(i - 1);
                switch (mainStatus) {
                    case MA:
                        drawMainLine(canvas, line1Paint, prevX, prev.MA5Price, x, entity.MA5Price);
                        drawMainLine(canvas, line2Paint, prevX, prev.MA10Price, x, entity.MA10Price);
                        drawMainLine(canvas, line3Paint, prevX, prev.MA20Price, x, entity.MA20Price);
                        break;
                    case EMA:
                        drawMainLine(canvas, line1Paint, prevX, prev.ema5, x, entity.ema5);
                        drawMainLine(canvas, line2Paint, prevX, prev.ema10, x, entity.ema10);
                        drawMainLine(canvas, line3Paint, prevX, prev.ema20, x, entity.ema20);
                        break;
                    case BOLL:
                        drawMainLine(canvas, line1Paint, prevX, prev.up, x, entity.up);
                        drawMainLine(canvas, line2Paint, prevX, prev.mb, x, entity.mb);
                        drawMainLine(canvas, line3Paint, prevX, prev.dn, x, entity.dn);
                        break;
                    case MARK:
                        drawMainLine(canvas, markPaint, prevX, prev.markPrice, x, entity.markPrice);
                        break;
                    default:
                        break;
                }
            }
        }
        // The close path is drawn once, after all its points have been added.
        if (mainDrawLine) {
            canvas.drawPath(closePath, closeLinePaint);
        }
    }

    /** Segments touching a value of zero (not computed yet) are skipped. */
    private void drawMainLine(Canvas canvas, Paint paint, float startX, float startValue, float stopX, float stopValue) {
        if (startValue == 0f || stopValue == 0f) {
            return;
        }
        canvas.drawLine(startX, priceToY(startValue), stopX, priceToY(stopValue), paint);
    }

    public final void drawVolume(Canvas canvas) {
        float halfBody = Math.max(1f, slotWidth() * 0.35f);
        for (int i = startIndex; i <= stopIndex; i++) {
            KLineEntity entity = getEntity(i);
            float x = getItemX(i);
            Paint paint = entity.Close >= entity.Open ? upPaint : downPaint;
            // Volume bars rise from the bottom of the volume area to the bar's height.
            canvas.drawRect(x - halfBody, getVolumeY(entity.Volume), x + halfBody, volRect.bottom, paint);
            if (i > startIndex) {
                KLineEntity prev = getEntity(i - 1);
                float prevX = getItemX(i - 1);
                if (prev.MA5Volume != 0f) {
                    canvas.drawLine(prevX, getVolumeY(prev.MA5Volume), x, getVolumeY(entity.MA5Volume), line1Paint);
                }
                if (prev.MA10Volume != 0f) {
                    canvas.drawLine(prevX, getVolumeY(prev.MA10Volume), x, getVolumeY(entity.MA10Volume), line2Paint);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final void drawChildren(Canvas canvas) {
        for (int slot = 0; slot < showChildList.size(); slot++) {
            ChartRenderer renderer = childRenderers[showChildList.get(slot)];
            // The renderer gets its slot before drawing, the same way drawHeaders prepares it.
            renderer.setDisplayCount(slot);
            // Renderers draw segments between pairs of neighbouring candles, so the loop starts
            // one past startIndex.
            for (int i = startIndex + 1; i <= stopIndex; i++) {
                renderer.drawBetween(getItem(i - 1), getItem(i), getItemX(i - 1), getItemX(i), canvas, this, i);
            }
        }
    }

    public final void drawAxisText(Canvas canvas) {
        Paint.FontMetrics fm = axisTextPaint.getFontMetrics();
        float rowSpace = mainRect.height() / (float) gridRows;
        for (int i = 0; i <= gridRows; i++) {
            float y = mainRect.top + rowSpace * i;
            // Each label is the price at its grid line, read back through yToPrice, so labels
            // follow the current range.
            String text = formatPrice(yToPrice(y));
            // The bottom label sits above its line (baseline raised by the descent); the others
            // hang below theirs, so no label leaves the main area.
            float baseline = i == gridRows ? y - fm.descent : y - fm.ascent;
            canvas.drawText(text, mainWidth - axisTextPaint.measureText(text) - padding, baseline, axisTextPaint);
        }
        String volText = NumberFormatUtils.formatAbbreviated(volMax, 2);
        // The maximum volume is labelled at the top of the volume area, where that value is drawn.
        canvas.drawText(volText, mainWidth - axisTextPaint.measureText(volText) - padding, volRect.top - fm.ascent, axisTextPaint);

        // Dates under the grid columns, each naming the candle under its column line.
        float dateBaseline = getHeight() - dateHeight / 2f - (fm.ascent + fm.descent) / 2;
        float columnSpace = mainWidth / (float) gridColumns;
        for (int i = 0; i <= gridColumns; i++) {
            float x = columnSpace * i;
            float first = getItemX(0) - slotWidth() / 2;
            float last = getItemX(itemCount - 1) + slotWidth() / 2;
            // Column lines with no candle under them get no date, for example while a short series
            // fills only part of the width.
            if (x < first || x > last) {
                continue;
            }
            String date = adapter.getTabName(indexOfX(x));
            if (date == null) {
                continue;
            }
            float width = axisTextPaint.measureText(date);
            // The date is centred on its column line but kept within the view, so the first and
            // last dates are not cut off.
            float left = Math.max(0, Math.min(mainWidth - width, x - width / 2));
            canvas.drawText(date, left, dateBaseline, axisTextPaint);
        }
    }

    public final void drawHeaders(Canvas canvas) {
        // Headers show the selected candle, or the newest visible one when nothing is selected.
        int position = selectedIndex >= 0 ? selectedIndex : stopIndex;
        KLineEntity entity = getEntity(position);
        Paint.FontMetrics fm = axisTextPaint.getFontMetrics();
        // The header baseline centres the text in the strip of headerHeight just above the main
        // area.
        float baseline = mainRect.top - headerHeight / 2f - (fm.ascent + fm.descent) / 2;
        float x = padding;
        switch (mainStatus) {
            case MA:
                x = drawHeaderText(canvas, "MA5:" + formatPrice(entity.MA5Price) + "  ", x, baseline, line1Paint);
                x = drawHeaderText(canvas, "MA10:" + formatPrice(entity.MA10Price) + "  ", x, baseline, line2Paint);
                drawHeaderText(canvas, "MA20:" + formatPrice(entity.MA20Price), x, baseline, line3Paint);
                break;
            case EMA:
                x = drawHeaderText(canvas, "EMA5:" + formatPrice(entity.ema5) + "  ", x, baseline, line1Paint);
                x = drawHeaderText(canvas, "EMA10:" + formatPrice(entity.ema10) + "  ", x, baseline, line2Paint);
                drawHeaderText(canvas, "EMA20:" + formatPrice(entity.ema20), x, baseline, line3Paint);
                break;
            case BOLL:
                x = drawHeaderText(canvas, "UP:" + formatPrice(entity.up) + "  ", x, baseline, line1Paint);
                x = drawHeaderText(canvas, "MB:" + formatPrice(entity.mb) + "  ", x, baseline, line2Paint);
                drawHeaderText(canvas, "DN:" + formatPrice(entity.dn), x, baseline, line3Paint);
                break;
            case MARK:
                drawHeaderText(canvas, "MARK:" + formatPrice(entity.markPrice), x, baseline, markPaint);
                break;
            default:
                break;
        }
        // The formatter's unit, when it has one, is shown at the right end of the main header.
        if (priceFormatter != null && !priceFormatter.getUnit().isEmpty()) {
            String unit = priceFormatter.getUnit();
            canvas.drawText(unit, mainWidth - axisTextPaint.measureText(unit) - padding, baseline, axisTextPaint);
        }

        float volBaseline = volRect.top - headerHeight / 2f - (fm.ascent + fm.descent) / 2;
        x = drawHeaderText(canvas, "VOL:" + NumberFormatUtils.formatAbbreviated(entity.Volume, 2) + "  ", padding, volBaseline, axisTextPaint);
        x = drawHeaderText(canvas, "MA5:" + NumberFormatUtils.formatAbbreviated(entity.MA5Volume, 2) + "  ", x, volBaseline, line1Paint);
        drawHeaderText(canvas, "MA10:" + NumberFormatUtils.formatAbbreviated(entity.MA10Volume, 2), x, volBaseline, line2Paint);

        for (int slot = 0; slot < showChildList.size(); slot++) {
            Rect rect = childRects.get(slot);
            float childBaseline = rect.top - headerHeight / 2f - (fm.ascent + fm.descent) / 2;
            ChartRenderer renderer = childRenderers[showChildList.get(slot)];
            renderer.setDisplayCount(slot);
            // Each sub indicator draws its own header text for the same candle, inside the strip
            // above its area.
            renderer.drawContent(canvas, this, position, padding, childBaseline);
        }
    }

    private float drawHeaderText(Canvas canvas, String text, float x, float baseline, Paint paint) {
        canvas.drawText(text, x, baseline, paint);
        // Returns the x where the text ends, so the next header text follows it directly.
        return x + paint.measureText(text);
    }

    /** A dashed line at the newest close, labelled at the right edge while it is in view. */
    public final void drawLatestPrice(Canvas canvas) {
        float y = priceToY(latestPrice);
        // When the latest close is outside the visible price range, no line or label is drawn.
        if (y < mainRect.top || y > mainRect.bottom) {
            return;
        }
        String text = formatPrice(latestPrice);
        float textWidth = latestPaint.measureText(text);
        // The label starts far enough from the right edge to hold the text plus four paddings.
        float left = mainWidth - textWidth - padding * 4;
        // The line runs from the newest candle to the label. When that candle lies under or right
        // of the label, min gives a zero-length line.
        canvas.drawLine(Math.min(getItemX(itemCount - 1), left), y, left, y, fillPaint);
        Paint.FontMetrics fm = latestPaint.getFontMetrics();
        // The label box is one text height plus a padding on each side, centred on the price line.
        float half = (fm.descent - fm.ascent) / 2 + padding;
        canvas.drawRect(left, y - half, mainWidth, y + half, popupPaint);
        canvas.drawText(text, left + padding * 2, y - (fm.ascent + fm.descent) / 2, latestPaint);
    }

    public final void drawSelection(Canvas canvas) {
        // Also covers a selection left over from data that has since shrunk.
        if (selectedIndex < 0 || selectedIndex >= itemCount) {
            return;
        }
        KLineEntity entity = getEntity(selectedIndex);
        float x = getItemX(selectedIndex);
        float bottom = childRects.isEmpty() ? volRect.bottom : childRects.get(childRects.size() - 1).bottom;
        canvas.drawLine(x, mainRect.top, x, bottom, selectPaint);
        float y = priceToY(entity.Close);
        // Together with the vertical line this forms a crosshair at the selected candle's close.
        canvas.drawLine(0, y, mainWidth, y, selectPaint);

        // Without seven labels, only the crosshair is drawn.
        if (selectPopTexts == null || selectPopTexts.length < 7) {
            return;
        }
        float change = entity.Close - entity.Open;
        String[] values = new String[]{
                dateTimeFormatter != null ? dateTimeFormatter.format(entity.originDate) : adapter.getTabName(selectedIndex),
                formatPrice(entity.Open),
                formatPrice(entity.High),
                formatPrice(entity.Low),
                formatPrice(entity.Close),
                formatPrice(change),
                entity.Open == 0 ? "--" : String.format(Locale.US, "%.2f%%", change / entity.Open * 100)
        };
        float labelWidth = 0;
        float valueWidth = 0;
        for (int i = 0; i < values.length; i++) {
            labelWidth = Math.max(labelWidth, selectPaint.measureText(selectPopTexts[i]));
            valueWidth = Math.max(valueWidth, selectPaint.measureText(values[i]));
        }
        Paint.FontMetrics fm = selectPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent + padding;
        // The box holds the widest label and the widest value side by side, with three paddings of
        // inset on each side and two between the columns.
        float boxWidth = labelWidth + valueWidth + padding * 8;
        float boxHeight = lineHeight * values.length + padding * 4;
        // The box sits on the side away from the selected candle: beside it in landscape, in the
        // top corner otherwise.
        boolean onRight = x < mainWidth / 2f;
        float left;
        if (landscape) {
            left = onRight ? x + padding * 4 : x - padding * 4 - boxWidth;
        } else {
            left = onRight ? mainWidth - boxWidth - padding * 2 : padding * 2;
        }
        // Keeps the box inside the chart's width, which matters mostly when the landscape
        // placement beside the candle would overflow.
        left = Math.max(0, Math.min(mainWidth - boxWidth, left));
        float top = mainRect.top + padding * 2;
        RectF box = new RectF(left, top, left + boxWidth, top + boxHeight);
        canvas.drawRoundRect(box, padding * 2, padding * 2, popupPaint);
        // The first baseline sits two paddings below the box top; each following row moves down by
        // one lineHeight.
        float baseline = top + padding * 2 - fm.ascent;
        for (int i = 0; i < values.length; i++) {
            canvas.drawText(selectPopTexts[i], left + padding * 3, baseline, selectPaint);
            canvas.drawText(values[i], box.right - padding * 3 - selectPaint.measureText(values[i]), baseline, selectPaint);
            baseline += lineHeight;
        }
    }
}
