/*
 * Draws a two-sided order book: a header row, then rowCount rows with bids in the left half and
 * asks in the right, each row having a depth bar that grows out from the center. updateBooks
 * merges fresh bid and ask lists into the held lists through applyRowChanges, which flags changed
 * rows to animate. onDraw then refreshes the layout, draws every row, and keeps invalidating while
 * any bar is still animating. Taps are saved in onTouchEvent and resolved by onBookClick into a
 * row, a side and a column, whose price or size is posted on the EventBus. The clear flag blanks
 * every row and makes updateBooks drop incoming data.
 */
package com.dravadex.pro.ui.main.contract.module.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import font.FontResources;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.orderbook.item.BookModel;

import app.resources.ColorRes;
import app.resources.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

import app.util.AppConfig;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;

import event.UiEvent;

import bean.ScaleBean;

import org.greenrobot.eventbus.EventBus;

import app.orderbook2.OrderBookUtils;

import compat.ColorUtil;

public class OrderBookView extends View {

    /**
     * Number of rows drawn and the cap on rows merged per side; setDenseMode raises it from 15 to
     * 25, and onMeasure sizes the height from it.
     */
    public int rowCount = 15;
    public List<BookModel> bids = new ArrayList<>();
    public List<BookModel> asks = new ArrayList<>();
    /**
     * While true, rows paint the placeholder colour and updateBooks ignores incoming data.
     */
    public boolean clearView = false;
    /**
     * Taken once per onDraw, so every row's animation in a frame is timed against the same clock.
     */
    public long frameTime;

    /**
     * Width from the last onDraw; it is zero until the first draw, so updateBooks drops data
     * before then.
     */
    public int viewWidth;

    public int rowHeight =  DisplayUtils.dpToPx(32);
    public int horizontalPadding = DisplayUtils.dpToPx(14);
    public int smallGap = DisplayUtils.dpToPx(12);
    public int gap = DisplayUtils.dpToPx(8);
    public int textSize = DisplayUtils.dpToPx(11);

    public String leftLabel;
    public String centerLeftLabel;
    public String centerRightLabel;

    public int labelColor;
    public int amountColor;
    public int bidPriceColor;
    public int askPriceColor;
    public int askBarColor;
    public int bidBarColor;
    public int clearColor;

    // -----------------------
    // Cached measured values
    // -----------------------
    public int textBaseline;
    public int leftLabelWidth;
    public int centerLeftLabelWidth;
    public int centerRightLabelWidth;
    public int digitWidth;
    public int countWidth;
    public int amountColumnEnd;
    public int priceX;
    public int amountX;
    public int rightEdgeX;

    public Paint paint;
    public Pair<Integer, Integer> touchPoint;

    public int cachedTextWidth;
    public int cachedTextLength;

    // Reuses the previous width while the text length is unchanged
    public final int measureTextWidth(String text, Paint paint) {
        if (cachedTextLength == text.length()) {
            return cachedTextWidth;
        }
        Rect bounds = new Rect();
        cachedTextLength = text.length();
        paint.getTextBounds(text, 0, text.length(), bounds);
        cachedTextWidth = bounds.width();
        return cachedTextWidth;
    }

    public OrderBookView(Context context) {
        this(context, null);
    }

    public OrderBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelColor = ColorUtil.getColor(context, ColorRes.headerText);
        amountColor = ColorUtil.getColor(context, ColorRes.primaryText);
        bidPriceColor = ColorUtil.getColor(context, ColorRes.buyText);
        askPriceColor = ColorUtil.getColor(context, ColorRes.sellText);
        askBarColor = ColorUtil.getColor(context, ColorRes.sellBar);
        bidBarColor = ColorUtil.getColor(context, ColorRes.buyBar);
        clearColor = ColorUtil.getColor(context, ColorRes.placeholder);

        paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        if (AppConfig.useCustomFont) {
            Typeface typeface = getResources().getFont(FontResources.textFont);
            paint.setTypeface(typeface);
        }
        paint.setAntiAlias(true);
        // Requests tabular figures so all digits share one advance width; numeric strings of equal
        // length then measure alike, which the length-keyed cache in measureTextWidth relies on.
        paint.setFontFeatureSettings("tnum");
        // Clicks carry no coordinates, so onBookClick uses the point saved by onTouchEvent; any
        // exception it throws, such as on a row the list does not hold, is swallowed here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onBookClick();
                } catch (Exception e) {}
            }
        });
        leftLabel = StringUtils.formatResource(ResourceIds2.amountTitle);
        centerLeftLabel = StringUtils.formatResource(ResourceIds2.bidPriceTitle);
        centerRightLabel = StringUtils.formatResource(ResourceIds2.askPriceTitle);
    }

    public void setOrderBookClickCallback(OrderBookClickCallback callback) {
    }

    /**
     * 订单薄点击回调
     */
    public interface OrderBookClickCallback {
    }

    /**
     * Call before the first draw: onMeasure reads rowCount and rowHeight, but updateLayout
     * recomputes textBaseline from rowHeight only on the first draw or a width change.
     */
    public void setDenseMode() {
        rowCount = 25;
        horizontalPadding = DisplayUtils.dpToPx(20);
        rowHeight =  DisplayUtils.dpToPx(30);
    }

    /**
     * Merges source into target slot by slot, up to rowCount. A changed slot takes the source
     * model, and its bar starts from the old model's on-screen width. Slots past target's end are
     * appended. Slots with no source model are removed. Returns true if anything was set, added or
     * removed.
     */
    public final boolean applyRowChanges(List<BookModel> target, List<BookModel> source) {
        int before = target.size();
        int count = source.size();
        boolean result = false;
        // Only the first rowCount slots are compared, so a source longer than rowCount contributes
        // nothing past that.
        for (int i = 0; i < rowCount; i++) {
            // Example with rowCount 15: a target of 5 and a source of 2 compares slots 0 and 1,
            // leaves 2 to 4 alone here, and the trim loop then cuts target to 2; a target of 3 and
            // a source of 5 compares 0 to 2 and appends 3 and 4.
            BookModel oldModel = before > i ? target.get(i) : null;
            BookModel model = count > i ? source.get(i) : null;
            if (oldModel != null) {
                if (model != null) {
                    // Unchanged rows keep the old model instance, so a bar that is already
                    // animating carries on undisturbed.
                    if (oldModel.isDifferent(model)) {
                        model.needAnim = true;
                        // Starting from the old bar's drawn width rather than its target lets a
                        // bar interrupted mid-animation continue from where it is on screen.
                        model.animStartWidth = oldModel.currentWidth;
                        model.currentWidth = oldModel.currentWidth;
                        model.animEndWidth = model.sizeWidth;
                        target.set(i, model);
                        result = true;
                    }
                }
            } else {
                if (model != null) {
                    // Reached only once i equals target.size(), because slots fill in order, so
                    // this appends.
                    target.add(i, model);
                    result = true;
                }
            }
        }
        // Drops rows the new source no longer has; when source is longer than rowCount, target is
        // already shorter than count and nothing is removed.
        while (target.size() > count) {
            target.remove(target.size() - 1);
            result = true;
        }
        return result;
    }

    public synchronized void updateBooks(List<BookModel> newBids, List<BookModel> newAsks) {
        if (clearView || viewWidth <= 0) return;
        if (newBids == null || newAsks == null) return;
        // Half the width is passed because bid bars are drawn leftward from centerX and ask bars
        // rightward from it.
        OrderBookUtils.computeSizeWidths(newAsks, newBids, viewWidth / 2);
        boolean invalid = false;
        // The compound |= always evaluates its right side, so asks are merged even when bids
        // already changed.
        invalid |= applyRowChanges(bids, newBids);
        invalid |= applyRowChanges(asks, newAsks);
        if (invalid) {
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return;
        boolean needRedraw = false;
        frameTime = SystemClock.elapsedRealtime();
        // Runs before viewWidth is updated, so a width change since the last frame is detected and
        // the cached measurements are refreshed.
        updateLayout(width);
        this.viewWidth = width;
        int centerX = width / 2;
        drawHeaders(canvas, 0, width);
        for (int index = 0; index < rowCount; index++) {
            // Row 0 sits under the header: its baseline is one rowHeight plus gap down, and y
            // minus textBaseline is the row's top edge, used for the bar.
            int y = (index + 1) * rowHeight + gap + textBaseline;
            // Bids occupy 0 to centerX and asks centerX to width; each call returns whether that
            // row's bar is still animating.
            boolean running1 = drawBidRow(canvas, index, y, y - textBaseline, centerX);
            boolean running2 = drawAskRow(canvas, index, y, y - textBaseline, centerX, width);
            // needRedraw latches once any row reports a running animation, and the invalidate
            // below schedules another frame until every bar has settled.
            if (!needRedraw) {
                if (!running1 && !running2) {
                    needRedraw = false;
                } else {
                    needRedraw = true;
                }
            }
        }
        if (needRedraw) {
            invalidate();
        }
    }

    public final void updateLayout(int width) {

        // Text and column measurements are redone only on the first call or a width change; priceX
        // and rightEdgeX below are refreshed on every call.
        if (textBaseline == 0 || width != viewWidth) {
            Rect bounds = new Rect();

            paint.getTextBounds(leftLabel, 0, leftLabel.length(), bounds);
            // Centers text vertically in a row: with rowHeight 96 and a label 30 high, the
            // baseline is 48 + 15 = 63.
            textBaseline = rowHeight / 2 + bounds.height() / 2;

            leftLabelWidth = bounds.width();

            paint.getTextBounds(centerLeftLabel, 0, centerLeftLabel.length(), bounds);
            centerLeftLabelWidth = bounds.width();

            paint.getTextBounds(centerRightLabel, 0, centerRightLabel.length(), bounds);
            centerRightLabelWidth = bounds.width();

            paint.getTextBounds("8", 0, 1, bounds);
            digitWidth = bounds.width();

            // countWidth is the width of a two-digit string and offsets amountColumnEnd and
            // rightEdgeX.
            paint.getTextBounds("15", 0, 2, bounds);
            countWidth = bounds.width();

            amountX = horizontalPadding;
            amountColumnEnd = amountX + countWidth + gap;
        }
        priceX = width / 2 + gap;
        rightEdgeX = width - horizontalPadding - countWidth - gap;
    }

    public final void drawHeaders(Canvas canvas, int left, int right) {
        paint.setColor(labelColor);
        // Called with left 0, so mid matches the centerX the rows use.
        int mid = right / 2;
        canvas.drawText(leftLabel, left + horizontalPadding, textBaseline, paint);
        // The amount label is drawn twice, flush to each edge, because bid rows show amounts on
        // the left and ask rows on the right.
        canvas.drawText(leftLabel, right - leftLabelWidth - horizontalPadding, textBaseline, paint);
        canvas.drawText(centerLeftLabel, mid - centerLeftLabelWidth - gap, textBaseline, paint);
        canvas.drawText(centerRightLabel, mid + gap, textBaseline, paint);
    }

    public final boolean drawAskRow(Canvas canvas, int index, int rowBottom, int rowTop, int left, int right) {
        // Clear mode paints this row's right half in the placeholder colour and reports no
        // animation.
        if (clearView) {
            Rect backRect = new Rect();
            backRect.set(left, rowTop, right, rowTop + rowHeight);
            paint.setColor(clearColor);
            canvas.drawRect(backRect, paint);
            return false;
        }
        BookModel model = null;
        if (index < asks.size()) {
            model = asks.get(index);
        }
        if (model == null) return false;
        int animWidth;
        if (ConfigManager.getInstance().isTradeObAnimation()) {
            // First frame after applyRowChanges flagged the row: stamp the start time and draw at
            // the start width.
            if (model.needAnim) {
                model.animStartTimeMills = frameTime;
                animWidth = model.animStartWidth;
                model.animRunning = true;
                model.needAnim = false;

            } else if (model.animRunning) {
                // Bar width moves from start to end width over 300 ms
                float needTime = (frameTime - model.animStartTimeMills) * 1f;
                // Example: start 40, end 100, 150 ms elapsed gives 150 * 60 / 300 = 30, so the bar
                // is 70; at 300 ms or later the clamp below holds it at 100 and ends the
                // animation.
                int moveWidth = (int) (needTime * (model.animEndWidth - model.animStartWidth) / 300F);
                animWidth = model.animStartWidth + moveWidth;
                if (model.animEndWidth > model.animStartWidth) {
                    animWidth = Math.min(model.animEndWidth, animWidth);
                    model.animRunning = animWidth < model.animEndWidth;
                } else if (model.animEndWidth < model.animStartWidth) {
                    animWidth = Math.max(model.animEndWidth, animWidth);
                    model.animRunning = animWidth > model.animEndWidth;
                } else {
                    model.animRunning = false;
                }
            } else {
                // No animation pending or running, so the bar is drawn straight at its computed
                // size.
                animWidth = model.sizeWidth;
            }
        } else {
            // With animation turned off in ConfigManager, bars are drawn at their final size and
            // the row never reports running.
            animWidth = model.sizeWidth;
        }
        // Kept so a later applyRowChanges can start the replacement bar from this width.
        model.currentWidth = animWidth;
        Rect barRect = new Rect();
        barRect.set(left, rowTop, left + animWidth, rowTop + rowHeight);
        paint.setColor(askBarColor);
        canvas.drawRect(barRect, paint);

        paint.setColor(askPriceColor);
        float priceX_ = priceX;
        // Ask prices start at priceX, just right of center; the amount is measured for every row
        // and right-aligned to the padded right edge.
        canvas.drawText(model.priceStr, priceX_, rowBottom, paint);
        // Right amount
        int amountRight = right - horizontalPadding;
        Rect bounds = new Rect();
        paint.getTextBounds(model.displayAmountStr, 0, model.displayAmountStr.length(), bounds);

        int amountWidth = bounds.width();
        paint.setColor(amountColor);
        canvas.drawText(model.displayAmountStr, amountRight - amountWidth, rowBottom, paint);
        return model.animRunning;
    }

    public final boolean drawBidRow(Canvas canvas, int index, int rowBottom, int rowTop, int right) {
        if (clearView) {
            Rect backRect = new Rect();
            backRect.set(0, rowTop, right, rowTop + rowHeight);
            paint.setColor(clearColor);
            canvas.drawRect(backRect, paint);
            return false;
        }
        BookModel model = null;
        if (index < bids.size()) {
            model = bids.get(index);
        }
        if (model == null) return false;
        int animWidth;
        if (ConfigManager.getInstance().isTradeObAnimation()) {
            if (model.needAnim) {
                model.animStartTimeMills = frameTime;
                animWidth = model.animStartWidth;
                model.animRunning = true;
                model.needAnim = false;
            } else if (model.animRunning) {
                // Bar width moves from start to end width over 300 ms
                float needTime = (frameTime - model.animStartTimeMills) * 1f;
                int moveWidth = (int) (needTime * (model.animEndWidth - model.animStartWidth) / 300F);
                animWidth = model.animStartWidth + moveWidth;
                if (model.animEndWidth > model.animStartWidth) {
                    animWidth = Math.min(model.animEndWidth, animWidth);
                    model.animRunning = animWidth < model.animEndWidth;
                } else if (model.animEndWidth < model.animStartWidth) {
                    animWidth = Math.max(model.animEndWidth, animWidth);
                    model.animRunning = animWidth > model.animEndWidth;
                } else {
                    model.animRunning = false;
                }
            } else {
                animWidth = model.sizeWidth;
            }
        } else {
            animWidth = model.sizeWidth;
        }
        model.currentWidth = animWidth;
        Rect barRect = new Rect();
        // Bid bars grow leftward from the center, mirroring the asks.
        barRect.set(right - animWidth, rowTop, right, rowTop + rowHeight);
        paint.setColor(bidBarColor);
        canvas.drawRect(barRect, paint);

        paint.setColor(bidPriceColor);
        int priceWidth = measureTextWidth(model.priceStr, paint);
        // Right-aligned to end gap before the center, mirroring the ask price at priceX.
        canvas.drawText(model.priceStr, right - priceWidth - gap, rowBottom, paint);
        paint.setColor(amountColor);
        // Bid amounts are left-aligned at the padded left edge.
        canvas.drawText(model.displayAmountStr, amountX, rowBottom, paint);
        return model.animRunning;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Header row plus rowCount rows with three gaps of slack below; the width is taken from
        // the spec whatever its mode.
        int height = (rowCount + 1) * rowHeight + gap * 3;
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Saved for onBookClick; super still runs so the click is detected and dispatched.
            touchPoint = new Pair<>(x, y);
        }
        return super.onTouchEvent(event);
    }

    public final void onBookClick() {
        Pair<Integer, Integer> point = touchPoint;
        if (point != null) {
            int x = point.first;
            int y = point.second;

            // The header takes the first rowHeight, so with rowHeight 96 a tap at y 200 gives 2 -
            // 1 = index 1; the gap offset onDraw adds is not subtracted here.
            int index = (y / rowHeight) - 1;
            int middleX = viewWidth;
            boolean onPriceColumn;
            // The middle half of the width counts as the price columns and the outer quarters as
            // amount columns: with width 400, x 150 is the bid price and x 50 the bid amount.
            onPriceColumn = x > middleX / 4 && x < (middleX * 3 / 4);
            boolean isBid = x < middleX / 2;
            if (index >= 0 && index < rowCount) {
                List<BookModel> source = isBid ? bids : asks;
                BookModel bookItem = source.get(index);
                double decimal = NumberFormatUtils.parseBigDecimal(onPriceColumn ? bookItem.priceStr : bookItem.sizeStr);
                // The second argument is 0 for a price tap and 1 for a size tap.
                ScaleBean bean = new ScaleBean((float) decimal, onPriceColumn ? 0 : 1);

                final UiEvent<ScaleBean> event = new UiEvent<>("_ui_event_orderbook_click", bean);
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * While set, updateBooks ignores data, so after it is turned off the lists hold the earlier
     * rows until the next update.
     */
    public void setIsClearView(boolean clearView) {
        this.clearView = clearView;
        invalidate();
    }
}
