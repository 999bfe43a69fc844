/*
 * Draws order, position and profit-and-loss rows as horizontal price lines across a chart, and
 * lets the user tap or drag them to edit prices. drawEntities picks one of three row painters per
 * item, and the painters record hit rectangles on each item: bounds for the delete cross,
 * hitBounds for the label and iconBounds for the drag or TP/SL handle. handleTap and
 * startEntityDrag later test touch points against these rectangles, so a row must be drawn before
 * it can be hit. A drag runs startEntityDrag, then updateEntityDrag on each move, then
 * commitTempEntity. During a drag, tempEntity holds the edited item, and isUpdating blocks a
 * second commit until the popup callback clears both. The price-to-pixel mapping and the visible
 * vertical range come from priceToY, yToPrice, getMainTop and getMainBottom, which subclasses can
 * override.
 */
package com.dravadex.view.kline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.kline2.ChartColors;
import app.kline2.ChartItem;

import compat.ColorUtil;

import widget.ItemActionListener;
import widget.TabDataSource;
import widget.ValueFormatter;

import java.util.List;
import java.util.Objects;

import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

/**
 * 可拖动修改价格的Order View类
 */
public abstract class BaseKLineDrawEntityView extends ScrollAndScaleView {
    /**
     * Every painter below shares these three paints and resets their color and style before use. A
     * painter that skips a reset inherits whatever the previous row left; drawPnlRow, for example,
     * switches strokePaint between FILL and STROKE several times.
     */
    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public String fontFeatures = "tnum";

    /**
     * padding is the pixel unit set in initDrawing from 2 dp, and most box widths and text insets
     * below are small multiples of it. The color fields are read once from theme slots at
     * construction.
     */
    public int padding, scrollOffset, profitColor, lossColor, textColor, labelBackground;
    public int profitTextColor, lossTextColor, highlightColor, outlineColor, profitFillColor, lossFillColor;

    /**
     * Right edge in pixels for full-width price lines and for the right-edge price cell of every
     * row.
     */
    public int mainWidth = 0;
    /**
     * Used only to measure the width of the formatted latest price, which reserves space on the
     * right of the P&L row and positions the drag connector.
     */
    public float latestPrice = 0f;

    public float touchDownY = 0;

    /**
     * 拖拽的实体类
     */
    public ChartItem tempEntity = null;
    /**
     * Overwritten with padding * 12 in initDrawing. It is the horizontal room reserved for the
     * TP/SL area in the P&L row layout and the drag connector position.
     */
    public int tpslBoxWidth = 50;
    /**
     * Receives edit, select, delete and popup events and formats every label text. The painters
     * call it directly, so it must be set before items are drawn.
     */
    public ItemActionListener entityActions;
    /**
     * Supplies the list that startEntityDrag searches; the other entry points receive their list
     * as an argument.
     */
    public TabDataSource entityProvider;
    /**
     * Time in ms of the last tap handleTap accepted; drives its 500 ms debounce.
     */
    public long lastTapTime = 0;
    /**
     * Formats prices for the labels. commitTempEntity also uses it to round a dragged price, so
     * its decimal count decides which edits count as real changes.
     */
    public ValueFormatter priceFormatter;
    public ValueFormatter valueFormatter;
    /**
     * True from the moment a changed drag is committed until the popup callback resets it; while
     * true, commitTempEntity does nothing.
     */
    public boolean isUpdating = false;

    /**
     * These static helpers let the anonymous popup callbacks end an edit. finishUpdate only drops
     * tempEntity, while setUpdating also releases the commit guard.
     */
    public static void setUpdating(BaseKLineDrawEntityView view, boolean isUpdating) {
        view.isUpdating = isUpdating;
    }

    public static void finishUpdate(BaseKLineDrawEntityView view) {
        view.clearTempEntity();
    }

    /**
     * Dragging a group handle edits a divider-type copy, not the group itself. The copy's
     * priceValue starts at the group's amount, so drawEstimatedPnl shows nothing until yToPrice
     * moves it; the redraw brings in that overlay.
     */
    private void setTPSLTempEntity(ChartItem parent) {
        tempEntity = new ChartItem(parent.name, ChartItem.TYPE_DIVIDER);
        tempEntity.title = parent.title;
        tempEntity.key = parent.key;
        tempEntity.expandable = parent.expandable;
        tempEntity.amount = parent.amount;
        tempEntity.priceValue = parent.amount;
        tempEntity.subtitle = parent.subtitle;
        invalidate();
    }

    /**
     * Converts a pixel y into a price stored on the entity; with the base yToPrice, the price
     * equals the pixel value.
     */
    public final void setEntityPriceFromY(ChartItem entity, float y) {
        entity.priceValue = yToPrice(y);
    }

    public final void clearTempEntity() {
        tempEntity = null;
    }

    /**
     * Only group items are touched. A group whose key matches the tapped item's key is selected,
     * and every other group is cleared. Tapping a selectable item forces its group open, while
     * tapping the group itself toggles it: two taps on the same group open it and then close it.
     */
    public final void toggleTpslSelection(ChartItem selectedItem, List<ChartItem> items) {
        ChartItem selected = null;

        for (ChartItem item : items) {
            if (item.isGroup()) {
                if (selectedItem.key.equals(item.key)) {
                    if (selectedItem.isSelectable()) {
                        item.selected = true;
                    } else {
                        item.selected = !item.selected;
                    }
                    selected = item;
                } else {
                    item.selected = false;
                }

                // Children copy the group's new flag, including when it has just been cleared.
                if (item.children != null && !item.children.isEmpty()) {
                    for (ChartItem child : item.children) {
                        child.selected = item.selected;
                    }
                }
            }
        }

        // A group that ends deselected, or no match at all, leaves the listener's item list
        // unchanged.
        if (selected != null && selected.selected) {
            entityActions.setItems(selected.children);
        }
    }

    public BaseKLineDrawEntityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawing();
    }

    public BaseKLineDrawEntityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawing();
    }

    private void initDrawing() {
        // Clears the flag that lets Android skip onDraw for this view, so the canvas drawing below
        // runs at all.
        setWillNotDraw(false);

        // At density 2, dpToPx(2) gives 4 px, so tpslBoxWidth below becomes 48 px.
        padding = dpToPx(2);
        int dashLength = dpToPx(3);

        // Load colors from theme
        profitColor = ColorUtil.getColor(getContext(), ChartColors.colorSlot14);
        lossColor = ColorUtil.getColor(getContext(), ChartColors.colorSlot03);
        profitTextColor = ColorUtil.getColor(getContext(), ChartColors.colorSlot15);
        lossTextColor = ColorUtil.getColor(getContext(), ChartColors.colorSlot04);
        labelBackground = ColorUtil.getColor(getContext(), ChartColors.colorSlot19);
        textColor = ColorUtil.getColor(getContext(), ChartColors.colorSlot17);
        highlightColor = ColorUtil.getColor(getContext(), ChartColors.colorSlot10);
        outlineColor = ColorUtil.getColor(getContext(), ChartColors.colorSlot18);
        profitFillColor = ColorUtil.getColor(getContext(), ChartColors.colorSlot13);
        lossFillColor = ColorUtil.getColor(getContext(), ChartColors.colorSlot02);

        fillPaint.setStrokeWidth(1.5f);
        fillPaint.setColor(profitColor);
        // Lines drawn with fillPaint, such as the position and order price lines, come out dashed
        // with equal 3 dp on and off segments. Lines drawn with strokePaint stay solid.
        fillPaint.setPathEffect(new DashPathEffect(new float[] {dashLength, dashLength}, 0));
        strokePaint.setStrokeWidth(1.5f);
        strokePaint.setColor(profitColor);
        strokePaint.setStyle(Paint.Style.STROKE);

        tpslBoxWidth = padding * 12;
    }

    /**
     * Both base bounds are 0, so the strict visibility test in drawEntities passes no row until a
     * subclass overrides these.
     */
    public float getMainTop() {
        return 0;
    }

    public float getMainBottom() {
        return 0;
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 2 dp gives 5.5 + 0.5 = 6.0, which truncates to
     * 6.
     */
    public int dpToPx(float dp) {
        final float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Returns true when the touch lands on an item's iconBounds and starts editing that item.
     * Items are scanned from last to first, the reverse of draw order, so the row painted on top
     * wins where rows overlap.
     */
    public boolean startEntityDrag(MotionEvent e) {
        List<ChartItem> items;
        // The list is fetched before the null checks, so entityProvider must already be set.
        items = entityProvider.getItems();

        if (entityActions == null || items == null || items.isEmpty()) {
            return false;
        }

        for (int i = items.size() - 1; i >= 0; i--) {
            ChartItem item = items.get(i);
            if (item.iconBounds == null || !item.iconBounds.contains(e.getX(), e.getY())) {
                continue;
            }
            // A selectable item is dragged in place, so its own priceValue changes. A group gets a
            // divider copy instead, which leaves the group's own fields untouched.
            if (item.isSelectable()) {
                tempEntity = item;
                item.priceValue = item.amount; // reset value
                // offset between the touch point and the price line
                item.scrollOffset = priceToY((float) item.amount) - e.getY();

                // Example for the offset stored above: the line is at y 300 and the finger goes
                // down at 310, so scrollOffset is -10. Moving the finger to 350 then sets the
                // price from y 340, and the line follows the finger without jumping to it.
                entityActions.onItemEdited(item);
                return true;
            } else if (item.isGroup()) {
                setTPSLTempEntity(item);
                entityActions.onItemEdited(item);
                return true;
            }
        }
        return false;
    }

    /**
     * Each move maps the finger's y plus the stored offset back to a price. The return value tells
     * the caller whether a drag is still in progress.
     */
    public boolean updateEntityDrag(MotionEvent e, List<ChartItem> items) {
        if (hasTempEntityChange()) {
            float newY = e.getY() + tempEntity.scrollOffset;
            setEntityPriceFromY(tempEntity, newY);
        }
        return hasTempEntityChange();
    }

    @Override
    public boolean hasTempEntityChange() {
        // A positive priceValue marks an active edit, so a zero or negative price, such as the -1
        // handleTap stores, never counts.
        return tempEntity != null && tempEntity.priceValue > 0;
    }

    @Override
    public void commitTempEntity(float x, float y) {
        // This guard makes the commit a no-op while a popup from an earlier commit is still open.
        if (hasTempEntityChange() && !isUpdating) {
            isUpdating = true;
            // round to the displayed decimals
            double newValue = NumberFormatUtils.parseDoubleOrZeroIfNotEmpty(StringUtils.removeCommas(priceFormatter.formatNumber((float) tempEntity.priceValue)));
            // Only a price that still differs after rounding opens the confirmation popup.
            // tempEntity and the guard both stay set until the popup's callback runs, whatever the
            // answer.
            if (newValue != tempEntity.amount) {
                tempEntity.priceValue = newValue;
                entityActions.showPopup(tempEntity, new ItemActionListener.Callback2() {
                    @Override
                    public void onResult(boolean isAccept) {
                        finishUpdate(BaseKLineDrawEntityView.this);
                        setUpdating(BaseKLineDrawEntityView.this, false);
                    }
                });
            } else {
                // revert changes cleanly
                clearTempEntity();
                isUpdating = false;
            }
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
        super.onLongPress(event);
    }

    /**
     * This base class uses an identity mapping. Dragging relies on yToPrice being the inverse of
     * priceToY, so overriding one needs a matching override of the other.
     */
    public float priceToY(float price) {
        return price;
    }

    public float yToPrice(float y) {
        return y;
    }

    /**
     * A skipped, off-screen row keeps the hit rectangles from its last draw, because nothing here
     * clears them.
     */
    public void drawEntities(Canvas canvas, List<ChartItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        for (ChartItem item : items) {
            final float position = priceToY((float) item.amount);
            // Only draw lines that are currently visible on screen
            if (position > getMainTop() && position < getMainBottom()) {
                // The order of checks matters: a child is drawn as a position row even if it is
                // also selectable, and anything that is neither goes to drawPnlRow.
                if (item.isChild()) {
                    drawPositionEntity(canvas, item);
                } else if (item.isSelectable()) {
                    drawOrderEntity(canvas, item);
                } else {
                    drawPnlRow(canvas, item);
                }
            }
        }

        // The estimate overlay is drawn after all rows so it sits on top, and only for the divider
        // copy made when a group handle is dragged.
        if (tempEntity != null && tempEntity.isDivider()) {
            drawEstimatedPnl(canvas, tempEntity);
        }
    }

    /**
     * Lays out the row left to right from x = 0: an optional value cell, the left label cell, the
     * right label cell, then one rounded outline around them. The price cell sits separately at
     * the right edge. This painter sets only hitBounds.
     */
    public final void drawPositionEntity(Canvas canvas, ChartItem item) {
        int size = DisplayUtils.dpToPx(20);
        float centerY = priceToY((float) item.amount);

        String leftLabel = entityActions.formatLabel(item, false);
        String rightLabel = entityActions.formatLabel(item, true);
        String priceText = priceFormatter.formatNumber((float) item.amount);

        fillPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so this is the offset from the baseline to the middle of the text,
        // and drawing at centerY - textY centers text on the line. Example: ascent -30 and descent
        // 8 give -11, putting the baseline 11 px below centerY.
        float textY = (fm.descent + fm.ascent) / 2;
        float halfSize = (float) size / 2;
        int pad = padding;

        // Draw price line
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(highlightColor);
        fillPaint.setColor(highlightColor);
        canvas.drawLine(0, centerY, mainWidth, centerY, fillPaint);

        // Draw price label box on right edge
        textPaint.setColor(textColor);
        float labelWidth = textPaint.measureText(priceText);
        // Example: mainWidth 1000, price text 60 px wide and pad 4 give labelX 924. The cell spans
        // 924 to 1000, and the text starts 12 px into it.
        float labelX = mainWidth - labelWidth - pad * 4;

        fillPaint.setColor(labelBackground);
        // Draw box boundaries
        RectF centreBox = new RectF(labelX, centerY - halfSize, mainWidth, centerY + halfSize);
        canvas.drawRect(centreBox, fillPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(centreBox, strokePaint);

        // Draw price text
        textPaint.setColor(highlightColor);
        canvas.drawText(priceText, labelX + padding * 3, centerY - textY, textPaint);

        // Draw value on the left edge if provided
        textPaint.setColor(textColor);
        fillPaint.setColor(labelBackground);

        float x = 0;
        String value = entityActions.formatValue(item);
        // An empty value string leaves x at 0, so the label cell below starts at the left edge and
        // takes the rounded corners.
        if (!value.isEmpty()) {
            float valueWidth = textPaint.measureText(value);
            x += pad * 4 + valueWidth;
            canvas.drawRect(0, centerY - halfSize, x, centerY + halfSize, fillPaint);
            canvas.drawText(value, pad * 2, centerY - textY, textPaint);
        }

        // Draw left label background
        fillPaint.setColor(highlightColor);
        float timeWidth = textPaint.measureText(leftLabel);
        float labelLeft = x;
        x += timeWidth + pad * 4;

        Path path = new Path();
        centreBox = new RectF(labelLeft, centerY - halfSize, x, centerY + halfSize);

        if (value.isEmpty()) {
            float r = pad * 2;
            // Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners, so only the left corners are rounded, matching the outline drawn last.
            path.addRoundRect(centreBox, new float[]{
                    r, r, 0, 0, 0, 0, r, r
            }, Path.Direction.CW);
            canvas.drawPath(path, fillPaint);
        } else {
            canvas.drawRect(centreBox, fillPaint);
        }
        canvas.drawText(leftLabel, labelLeft + pad * 2, centerY - textY, textPaint);

        // Reset paint color
        fillPaint.setColor(labelBackground);

        // Draw right label background
        textPaint.setColor(highlightColor);
        // x keeps adding up cell widths, so its final value is the row's right end, used by the
        // outline and by hitBounds.
        float leftWidth = textPaint.measureText(rightLabel);
        x += leftWidth + pad * 4;
        // The right label cell starts at the left label cell's right edge.
        canvas.drawRect(centreBox.right, centerY - halfSize, x, centerY + halfSize, fillPaint);
        // Draw right label text in highlight color
        canvas.drawText(rightLabel, centreBox.right + pad * 2, centerY - textY, textPaint);

        canvas.drawRoundRect(0, centerY - halfSize, x, centerY + halfSize, pad * 2, pad * 2, strokePaint);
        item.hitBounds = new RectF(0, centerY - halfSize, x, centerY + halfSize);
    }

    /**
     * Draws a pending order row. While this order is being dragged (matched by title), it is drawn
     * at the dragged price instead of its stored amount. Cells run left to right: an optional
     * value cell, a colored label cell, an optional bracket cell, the right label cell and a
     * delete cross cell.
     */
    public final void drawOrderEntity(Canvas canvas, ChartItem item) {
        // The dragged order is matched by title, so two orders sharing a title would both follow
        // the drag.
        boolean bTempEntity = hasTempEntityChange() && Objects.equals(item.title, tempEntity.title);
        float value = bTempEntity ? (float) tempEntity.priceValue : (float) item.amount;
        float centerY = priceToY(value);
        String rightLabel = entityActions.formatLabel(item, true);
        String leftLabel = entityActions.formatLabel(item, false);
        String priceText = priceFormatter.formatNumber(value);
        int size = DisplayUtils.dpToPx(20);

        fillPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textY = (fm.descent + fm.ascent) / 2;
        float halfSize = (float) size / 2;
        int pad = padding;
        int pad4 = pad * 4;
        int pad6 = pad * 6;
        int outlineWidth = DisplayUtils.dpToPx(1);

        // Use entity's color if provided, otherwise fall back to type-based colors
        boolean isProfitType = item.expandable;
        // The label prefix overrides the item flag: "TP" forces profit colors, "SL" or "TS" forces
        // loss colors, and any other prefix keeps expandable.
        if (leftLabel.startsWith("TP")) {
            isProfitType = true;
        } else if (leftLabel.startsWith("SL") || leftLabel.startsWith("TS")) {
            isProfitType = false;
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(isProfitType ? profitColor : lossColor);
        fillPaint.setColor(isProfitType ? profitColor : lossColor);
        canvas.drawLine(0, centerY, mainWidth, centerY, fillPaint);

        // Draw value(price) label box on right edge
        textPaint.setColor(textColor);
        float labelWidth = textPaint.measureText(priceText);
        float labelX = mainWidth - labelWidth - pad4;

        fillPaint.setColor(labelBackground);

        // Draw box boundaries
        RectF centreBox = new RectF(labelX, centerY - halfSize, mainWidth, centerY + halfSize);
        canvas.drawRect(centreBox, fillPaint);
        canvas.drawRect(centreBox, strokePaint);

        // Draw price text with profit/loss color
        textPaint.setColor(isProfitType ? profitTextColor : lossTextColor);
        canvas.drawText(priceText, centreBox.left + pad * 2, centerY - textY, textPaint);

        // Draw value on the left edge if provided
        textPaint.setColor(textColor);

        float x = 0;
        String value2 = entityActions.formatValue(item);
        if (!value2.isEmpty()) {
            // Fill background
            fillPaint.setColor(labelBackground);
            float valueWidth = textPaint.measureText(value2);
            x += padding * 5 + valueWidth;
            canvas.drawRect(0, centerY - halfSize, x, centerY + halfSize, fillPaint);
            canvas.drawText(value2, pad * 2, centerY - textY, textPaint);
        }

        // Draw label; a label ending with ':' is in bracket mode
        fillPaint.setColor(isProfitType ? profitColor : lossColor);
        // A trailing colon is removed from the shown label and adds a cell showing item.priceType,
        // with a fixed width of 11 paddings (44 px at padding 4).
        boolean bBracketMode = leftLabel.endsWith(":");
        if (bBracketMode) {
            leftLabel = leftLabel.substring(0, leftLabel.length() - 1);
        }
        float bracketWidth = textPaint.measureText(leftLabel);
        float labelLeft = x;
        x += bracketWidth + pad * 4;

        Path path = new Path();
        centreBox = new RectF(labelLeft, centerY - halfSize, x, centerY + halfSize);
        if (value2.isEmpty()) {
            float r = pad * 2;
            path.addRoundRect(centreBox, new float[]{
                    r, r, 0, 0, 0, 0, r, r
            }, Path.Direction.CW);
            canvas.drawPath(path, fillPaint);
        } else {
            canvas.drawRect(centreBox, fillPaint);
        }
        canvas.drawText(leftLabel, labelLeft + pad * 2, centerY - textY, textPaint);

        // Draw label background
        fillPaint.setColor(labelBackground);

        float tmpX = x;
        if (bBracketMode) {
            // Draw background and text for the bracket mode
            String priceType = item.priceType;
            float priceTypeWidth = textPaint.measureText(priceType);
            x += pad6 + pad4 + padding;
            canvas.drawRect(tmpX, centerY - halfSize, x, centerY + halfSize, fillPaint);
            // Starting half of the spare width into the cell, (cell width - text width) / 2,
            // centers priceType in it.
            float textX2 = tmpX + (pad6 + pad4 + padding - priceTypeWidth) / 2;
            canvas.drawText(priceType, textX2, centerY - textY, textPaint);
            // Draw a line to separate the bracket mode text
            canvas.drawLine(x - outlineWidth, centerY - halfSize, x - outlineWidth, centerY + halfSize, strokePaint);
        }
        fillPaint.setColor(labelBackground);

        float rightLeft = x;
        // 测量右侧文字宽度
        float leftWidth = textPaint.measureText(rightLabel);
        x += leftWidth + pad4;
        // 无论是否为三角形模式，都要把x的位置后移一个pad，否则没对齐
        x += padding;
        canvas.drawRect(rightLeft, centerY - halfSize, x, centerY + halfSize, fillPaint);
        canvas.drawText(rightLabel, rightLeft + pad * 2, centerY - textY, textPaint);
        // Draw a line to separate the cross box
        canvas.drawLine(x - outlineWidth, centerY - halfSize, x - outlineWidth, centerY + halfSize, strokePaint);

        fillPaint.setColor(labelBackground);
        // The cross cell starts at x and is size wide. Its rectangle becomes item.bounds, which
        // handleTap checks first, to delete the item.
        RectF cross = new RectF(x, centerY - halfSize, x + size, centerY + halfSize);
        canvas.drawRect(cross, fillPaint);

        // Draw the cross icon in the cross box
        textPaint.setStrokeWidth(padding * 0.5f);
        textPaint.setColor(textColor);
        // The two diagonals run from 30% to 70% of the cell width and span 20% of size above and
        // below the line.
        canvas.drawLine(x + size * 0.3f, centerY - size * 0.2f, x + size * 0.7f, centerY + size * 0.2f, textPaint);
        canvas.drawLine(x + size * 0.3f, centerY + size * 0.2f, x + size * 0.7f, centerY - size * 0.2f, textPaint);

        item.bounds = cross;
        // Draw outline
        canvas.drawRoundRect(0, centerY - halfSize, x + size, centerY + halfSize, pad * 2, pad * 2, strokePaint);

        // During this order's own drag, iconBounds (the drag handle) is not updated, so
        // startEntityDrag keeps testing the position from before the drag. hitBounds follows the
        // line, and neither covers the cross cell.
        if (!bTempEntity) {
            item.iconBounds = new RectF(0, centerY - halfSize, x, centerY + halfSize);
        }
        item.hitBounds = new RectF(0, centerY - halfSize, x, centerY + halfSize);
    }

    /**
     * Lays out the row right to left from an anchor x that leaves room for the latest-price label,
     * the TP/SL button and 16 paddings. Cells run leftward as cross, right label, P&L and an
     * optional value cell. When the item is selected, a TP/SL button and a connector to each
     * child's price are drawn right of x.
     */
    public final void drawPnlRow(Canvas canvas, ChartItem item) {
        float centerY = priceToY((float) item.amount);
        String title = entityActions.formatTitle(item);
        String rightLabel = entityActions.formatLabel(item, true);
        String priceText = priceFormatter.formatNumber((float) item.amount);
        // A title starting with "+" colors the P&L figure as profit, while the line and price
        // colors follow item.expandable, so the two can differ.
        boolean isProfit = title.startsWith("+");
        int size = DisplayUtils.dpToPx(20);

        strokePaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textY = (fm.descent + fm.ascent) / 2;
        float halfSize = (float) size / 2;
        int pad = padding;
        int pad4 = pad * 4;

        // Draw price line
        strokePaint.setColor(item.expandable ? profitColor : lossColor);
        canvas.drawLine(0, centerY, mainWidth, centerY, strokePaint);

        // Draw price label box on right edge
        textPaint.setColor(textColor);
        float labelWidth = textPaint.measureText(priceText);
        float labelX = mainWidth - labelWidth - pad4;

        fillPaint.setColor(labelBackground);

        // Draw box boundaries
        RectF priceBox = new RectF(labelX, centerY - halfSize, mainWidth, centerY + halfSize);
        canvas.drawRect(priceBox, fillPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(priceBox, strokePaint);

        // Draw price text with profit/loss color
        textPaint.setColor(item.expandable ? profitTextColor : lossTextColor);
        canvas.drawText(priceText, priceBox.left + pad * 2, centerY - textY, textPaint);
        textPaint.setColor(textColor);
        strokePaint.setStyle(Paint.Style.FILL);

        String valueText = entityActions.formatValue(item);
        float rightWidth = textPaint.measureText(rightLabel);
        float pnlWidth = textPaint.measureText("P&L  ");
        float leftWidth = textPaint.measureText(title);
        float valueWidth = textPaint.measureText(valueText);
        float tpslWidth = textPaint.measureText("TP/SL");
        float latestWidth = textPaint.measureText(priceFormatter.formatNumber(latestPrice));

        // Example: mainWidth 1000, latest price text 70, "TP/SL" 40, tpslBoxWidth 48 and padding 4
        // give x = 1000 - 70 - 40 - 48 - 64 = 778.
        float x = mainWidth - latestWidth - tpslWidth - tpslBoxWidth - padding * 16;

        // Draw right label background
        RectF timeRect = new RectF(x - size - rightWidth - pad * 6, centerY - halfSize, x - size, centerY + halfSize);
        // strokePaint is still set to FILL with the row's profit or loss color from the price
        // line, so this label cell is filled in that color.
        canvas.drawRect(timeRect, strokePaint);
        // Draw right label text
        canvas.drawText(rightLabel, timeRect.left + pad * 3, centerY - textY, textPaint);

        // Draw PnL background
        strokePaint.setColor(labelBackground);
        textPaint.setColor(isProfit ? profitTextColor : lossTextColor);
        // The P&L cell ends where the label cell begins and is wide enough for the fixed "P&L  "
        // prefix, the title and 4 paddings.
        RectF pnlRect = new RectF(timeRect.left - pnlWidth - leftWidth - pad4, centerY - halfSize, timeRect.left, centerY + halfSize);
        canvas.drawRect(pnlRect, strokePaint);
        // Draw PnL and PnL value text
        canvas.drawText(title, pnlRect.left + pnlWidth + pad * 2, centerY - textY, textPaint);
        textPaint.setColor(textColor);
        canvas.drawText("P&L  ", pnlRect.left + pad * 2, centerY - textY, textPaint);

        // left tracks the row's leftmost edge. It moves further left only when a value cell
        // exists, so the outline and hitBounds cover that cell.
        float left = pnlRect.left;
        if (!valueText.isEmpty()) {
            // Draw value box
            RectF spotRect = new RectF(pnlRect.left - valueWidth - pad4, centerY - halfSize, pnlRect.left, centerY + halfSize);
            canvas.drawRect(spotRect, strokePaint);
            canvas.drawText(valueText, spotRect.left + pad * 2, centerY - textY, textPaint);
            // Draw separator line
            strokePaint.setColor(item.expandable ? profitColor : lossColor);
            canvas.drawLine(spotRect.right, centerY - halfSize, spotRect.right, centerY + halfSize, strokePaint);
            left = spotRect.left;
        }

        // Draw cross box background
        strokePaint.setColor(labelBackground);
        // The cross cell spans from timeRect.right to x, which is exactly size wide because
        // timeRect ends at x - size.
        RectF cross = new RectF(timeRect.right, centerY - halfSize, x, centerY + halfSize);
        canvas.drawRect(cross, strokePaint);
        // Draw the cross icon in the cross box
        textPaint.setStrokeWidth(padding * 0.5f);
        canvas.drawLine(x - size * 0.7f, centerY - size * 0.2f, x - size * 0.3f, centerY + size * 0.2f, textPaint);
        canvas.drawLine(x - size * 0.7f, centerY + size * 0.2f, x - size * 0.3f, centerY - size * 0.2f, textPaint);

        // bounds is the cross, used for deletion. hitBounds, set below, stops at timeRect.right,
        // so the cross and label areas do not overlap.
        item.bounds = cross;
        // Draw outline
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(item.expandable ? profitColor : lossColor);
        canvas.drawRoundRect(left, centerY - halfSize, x, centerY + halfSize, pad * 2, pad * 2, strokePaint);

        // Label hit box
        item.hitBounds = new RectF(left, centerY - halfSize, timeRect.right, centerY + halfSize);

        // Draw TP/SL group if item is expanded
        if (item.selected) {
            strokePaint.setStyle(Paint.Style.FILL);
            strokePaint.setColor(labelBackground);
            // The button starts 4 paddings right of the cross. Its rectangle becomes iconBounds,
            // which handleTap uses as the group's popup trigger and startEntityDrag uses as its
            // drag handle.
            float offsetX = x + pad4;
            // Compute TP/SL hit box
            RectF tpslBox = new RectF(offsetX, centerY - halfSize, offsetX + tpslWidth + padding * 8, centerY + halfSize);
            canvas.drawRoundRect(tpslBox, pad * 2, pad * 2, strokePaint);
            canvas.drawText("TP/SL", offsetX + pad4, centerY - textY, textPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(outlineColor);
            canvas.drawRoundRect(tpslBox, pad * 2, pad * 2, strokePaint);

            // TP/SL hit box
            item.iconBounds = tpslBox;

            // Draw children lines
            List<ChartItem> children = item.children;
            if (children != null && !children.isEmpty()) {
                // Draw TP/SL child items
                boolean numberOfChildren = false;
                // All children share one vertical connector column, 4 paddings right of the
                // button.
                offsetX = tpslBox.right + pad4;
                strokePaint.setColor(item.expandable ? profitColor : lossColor);
                strokePaint.setStyle(Paint.Style.FILL);

                for (ChartItem child : item.children) {
                    // A child with a positive priceValue is shown at that price; otherwise it
                    // falls back to its stored amount.
                    double value = child.priceValue > 0 ? child.priceValue : child.amount;
                    float childPrice = (float) value;
                    float childY = priceToY(childPrice);
                    float bottom = getMainBottom();
                    float top = getMainTop();
                    // A child-type or leaf-type entry off screen is skipped. Any other kind still
                    // gets a line clamped to the nearest edge, but no end circle.
                    boolean off = childY > bottom || childY < top;
                    // Skip off-screen child or leaf items
                    if (off && (child.isChild() || child.isLeaf())) {
                        continue;
                    }

                    // Default compare condition
                    boolean condition = item.expandable == childPrice > item.amount;
                    strokePaint.setColor(condition ? profitColor : lossColor);
                    if (child.isChild()) {
                        // Set different color for child items
                        strokePaint.setColor(highlightColor);
                    }
                    if (childY > bottom) {
                        childY = bottom; // Draw the line from center to screen bottom
                    } else if (childY < top) {
                        childY = top; // Draw the line from center to screen top
                    }
                    canvas.drawLine(offsetX, centerY, offsetX, childY, strokePaint);

                    if (!off) {
                        // Draw background circle
                        strokePaint.setStyle(Paint.Style.FILL);
                        strokePaint.setColor(labelBackground);
                        canvas.drawCircle(offsetX, childY, pad * 2, strokePaint);

                        strokePaint.setStyle(Paint.Style.STROKE);
                        strokePaint.setColor(condition ? profitColor : lossColor);
                        if (child.isChild()) {
                            // Set different color for child items
                            strokePaint.setColor(highlightColor);
                        }
                        canvas.drawCircle(offsetX, childY, pad * 2, strokePaint);
                    }

                    // Set by any child that reached the drawing steps, whether on or off screen.
                    numberOfChildren = true;
                }
                // The center dot is drawn after the connectors so it covers their shared start
                // point.
                if (numberOfChildren) {
                    // Draw center oval for children line
                    strokePaint.setColor(item.expandable ? profitColor : lossColor);
                    strokePaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(offsetX, centerY, pad * 2, strokePaint);
                }
            }
        }
    }

    /**
     * Draws the preview of a dragged group price: a tinted band between the original and dragged
     * lines, a connector with end markers, the dragged price cell, a centered TP or SL trigger and
     * an estimate box. It returns early when the drag has not moved the price from the group's
     * amount.
     */
    public final void drawEstimatedPnl(Canvas canvas, ChartItem parent) {
        float centerY, endY;
        String title, priceText;
        int size;

        if (!hasTempEntityChange() || tempEntity.priceValue == parent.amount) {
            return;
        }
        centerY = priceToY((float) parent.amount);
        endY = priceToY((float) parent.priceValue);
        priceText = priceFormatter.formatNumber((float) parent.priceValue);
        title = entityActions.formatSubtitle(parent);
        size = DisplayUtils.dpToPx(20);

        fillPaint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textY = (fm.descent + fm.ascent) / 2;
        float halfSize = (float) size / 2;
        int pad = padding;
        int pad2 = pad * 2;
        int pad4 = pad * 4;

        // Draw price label box on right edge
        float labelWidth = textPaint.measureText(priceText);
        float labelX = mainWidth - labelWidth - pad4;

        // Use PnL color based on profit/loss
        boolean isProfit = parent.priceValue > parent.amount == parent.expandable;
        strokePaint.setColor(isProfit ? profitFillColor : lossFillColor);
        strokePaint.setStyle(Paint.Style.FILL);
        RectF box = new RectF(0, centerY, mainWidth, endY);
        canvas.drawRect(box, strokePaint);

        // Draw price line
        fillPaint.setColor(isProfit ? profitColor : lossColor);
        canvas.drawLine(0, endY, mainWidth, endY, fillPaint);

        float latestWidth = textPaint.measureText(priceFormatter.formatNumber(latestPrice));
        // The connector's x subtracts the latest-price width and tpslBoxWidth from mainWidth, the
        // same widths that feed drawPnlRow's anchor.
        float dragX = mainWidth - latestWidth - tpslBoxWidth;
        // Draw drag line to current price
        strokePaint.setColor(isProfit ? profitColor : lossColor);
        canvas.drawLine(dragX, endY, dragX, centerY, strokePaint);

        // Draw end oval for drag line
        strokePaint.setStyle(Paint.Style.FILL);
        // A filled dot marks the dragged end. The hollow dot at the original price is built from a
        // background fill plus an outline.
        canvas.drawCircle(dragX, endY, pad2, strokePaint);
        // Center
        strokePaint.setColor(labelBackground);
        strokePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(dragX, centerY, pad2, strokePaint);
        // Border
        strokePaint.setColor(isProfit ? profitColor : lossColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(dragX, centerY, pad2, strokePaint);

        // Draw price background box
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setColor(labelBackground);
        box = new RectF(labelX, endY - halfSize, mainWidth, endY + halfSize);
        canvas.drawRect(box, fillPaint);
        canvas.drawRect(box, strokePaint);

        // Draw price text
        textPaint.setColor(isProfit ? profitTextColor : lossTextColor);
        canvas.drawText(priceText, box.left + pad2, endY - textY, textPaint);

        // Draw TP/SL trigger box
        RectF triggerBox;
        strokePaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(labelBackground);
        String triggerText = isProfit ? "TP" : "SL";
        float tpslWidth = textPaint.measureText(triggerText);
        // The trigger text is centered horizontally at (mainWidth - text width) / 2, and its box
        // extends 4 paddings on each side.
        float x = (mainWidth - tpslWidth) / 2;
        triggerBox = new RectF(x - pad4, endY - halfSize, tpslWidth + x + pad4, endY + halfSize);
        canvas.drawRoundRect(triggerBox, pad2, pad2, strokePaint);

        canvas.drawText(triggerText, x, endY - textY, textPaint);
        parent.iconBounds = triggerBox;

        float iconY;
        // The estimate box goes one row height plus 2 paddings beyond the dragged line, on the
        // side away from the original price, so it does not cover the band.
        if (endY < centerY) {
            // Upward drag, place the estimate above the line
            iconY = endY - size - pad2;
        } else {
            // Downward drag, place the estimate below the line
            iconY = endY + size + pad2;
        }

        // Draw estimated PnL box
        String estimatedPnl = "Est. P&L: " + title;
        // The box is still filled with labelBackground from the trigger step, and its text keeps
        // the profit or loss text color set for the price text.
        float pnlWidth = textPaint.measureText(estimatedPnl);
        x = (mainWidth - pnlWidth) / 2;
        RectF pnlBox = new RectF(x - pad4, iconY - halfSize, pnlWidth + x + pad4, halfSize + iconY);
        canvas.drawRoundRect(pnlBox, pad2, pad2, strokePaint);

        canvas.drawText(estimatedPnl, x, iconY - textY, textPaint);
        parent.iconBounds = triggerBox;
    }

    /**
     * Handles a tap on the drawn entities.
     */
    public boolean handleTap(MotionEvent e, List<ChartItem> items) {
        // need to initialise the callback so that we handle the user feedback
        if (entityActions == null) {
            return false;
        }

        if (items == null || items.isEmpty()) {
            return false;
        }

        // ignore taps within 500 ms of the previous one
        if (System.currentTimeMillis() - lastTapTime <= 500) {
            // Debounce: a tap within 500 ms of the last accepted tap is dropped and does not
            // restart the window. With taps at 0, 400 and 600 ms, the first and third are
            // accepted.
            return false;
        } else {
            lastTapTime = System.currentTimeMillis();
        }

        // Items are scanned last to first, like startEntityDrag. For each item, the cross wins
        // over the label, and the label wins over iconBounds.
        for (int i = items.size() - 1; i >= 0; i--) {
            ChartItem item = items.get(i);

            // check if user hit the cross first
            if (item.bounds != null && item.bounds.contains(e.getX(), e.getY())) {
                entityActions.onItemDeleted(item);
                return true;
            } else if (item.hitBounds != null && item.hitBounds.contains(e.getX(), e.getY())) {
                // Group selection is updated before the type-specific handling, so tapping an
                // order whose key matches a group also expands that group.
                toggleTpslSelection(item, items);
                if (item.isSelectable()) {
                    entityActions.onItemSelected(item);

                    // A negative priceValue means this order has no pending drag price while its
                    // popup is open.
                    item.priceValue = -1;
                    entityActions.showPopup(item, new ItemActionListener.Callback2() {
                        @Override
                        public void onResult(boolean isAccept) {
                            BaseKLineDrawEntityView.finishUpdate(BaseKLineDrawEntityView.this);
                        }
                    });

                    return true;
                } else if (item.isGroup()) {
                    entityActions.onItemSelected(item);
                    invalidate();
                    return true;
                } else if (item.isChild()) {
                    // A child tap reports its parent first, then the child itself.
                    entityActions.onItemSelected(item.parent);
                    entityActions.onItemSelected(item);
                    return true;
                }
            } else if (item.iconBounds != null && item.iconBounds.contains(e.getX(), e.getY())) {
                // For a group's TP/SL button, the popup starts from the group's stored amount. An
                // iconBounds hit on any other kind of item is consumed without action.
                if (item.isGroup()) {
                    item.priceValue = item.amount;
                    entityActions.showPopup(item, new ItemActionListener.Callback2() {
                        @Override
                        public void onResult(boolean isAccept) {
                            BaseKLineDrawEntityView.finishUpdate(BaseKLineDrawEntityView.this);
                        }
                    });
                }
                return true;
            }
        }

        // Reached when nothing matched. A label hit on an item that is not selectable, group or
        // child also moves on to earlier items and can end here.
        return false;
    }
}
