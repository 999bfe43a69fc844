/*
 * Draws one side of an order book (bids or asks) as fixed-height rows, with the price on the left,
 * the amount on the right and a depth bar growing leftward from the right edge. setData merges
 * incoming rows through mergeModels, marks changed rows for a width animation, shrinks the text
 * until the longest row fits, then invalidates. onDraw calls drawRow for each row against one
 * shared clock and keeps invalidating while any row reports an animation. Touches record a down
 * point, and a delayed handler message highlights the held row. Release sends that row's price to
 * the ClickCallback and fades a flash over the row.
 */
package com.dravadex.pro.ui.main.contract.module.trade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import font.FontResources;

import com.dravadex.pro.manager.ConfigManager;
import com.dravadex.pro.manager.ws.orderbook.item.BookModel;

import app.resources.ColorRes;
import app.resources.ResourceIds2;

import java.util.ArrayList;
import java.util.List;

import app.util.AppConfig;
import app.util.CollectionUtils;
import app.util.ColorUtils;
import app.util.DisplayUtils;
import app.util.NumberFormatUtils;
import app.util.StringUtils;
import app.util.VibrationHelper;

import compat.ColorUtil;

import workthread.MainThreadHandler;

public class SingleOrderBookView extends View {

    /**
     * Number of rows until setLayoutSize changes it; reset creates this many placeholder rows.
     */
    public static final int DEFAULT_ROW_COUNT = 6;
    /**
     * Placeholder price and amount text for the rows that reset creates.
     */
    public static final String DEFAULT_STR = "--";
    /**
     * Milliseconds used both for the depth-bar width animation and for the post-release flash
     * fade.
     */
    private static final long ANIM_DURATION = 300;

    public interface ClickCallback {
        void onPriceClick(double price);
    }

    /**
     * Either height / rowCount from setLayoutSize or the 24dp default; both hit-testing (y /
     * rowHeight) and row placement depend on it.
     */
    public int rowHeight;
    public int defaultRowHeight;
    public int rowCount = DEFAULT_ROW_COUNT;
    /**
     * Zero or less means onMeasure sizes the view to rowCount * rowHeight instead.
     */
    public int requestedHeight;
    /**
     * Width captured in onMeasure; hit tests, text fitting and row drawing all use it, and setData
     * only fits text once it is positive.
     */
    public int viewWidth;
    public int textSize;
    public float padding;
    public float paddingX;
    public float markerSize;
    /**
     * Also fills the depth bar, so its colour is reset before every use.
     */
    public Paint textPaint;
    /**
     * Single scratch rect reused for the bar, text measurement and the highlight within each row.
     */
    public Rect rect = new Rect();
    public Paint highlightPaint = new Paint();
    public Paint arrowPaint = new Paint();
    public int highlightColor;
    public int bidBackgroundColor;
    public int askBackgroundColor;
    public int bidTextColor;
    public int askTextColor;
    public int amountTextColor;
    public List<BookModel> models = new ArrayList<>();
    public boolean isBid;
    public int touchSlop;
    /**
     * Integer coordinates of the current ACTION_DOWN; null when there is no gesture or after the
     * finger moves past touchSlop, which cancels the click.
     */
    public Pair<Integer, Integer> touchDownPoint;
    public ClickCallback clickCallback;
    /**
     * Row drawn with the full-alpha pressed highlight while held, or -1.
     */
    public int pressedIndex = -1;
    /**
     * Row fading after release and the elapsed-realtime start of that fade; -1 means none.
     */
    public int flashIndex = -1;
    public long flashStartTime = -1;
    /**
     * Captured once per onDraw so every row in a frame animates against the same timestamp.
     */
    public long drawTimeMillis;
    /**
     * Prices whose rows get a triangle marker at the left edge.
     */
    public List<Double> limitPriceList;

    @SuppressLint("HandlerLeak")
    public final Handler pressHandler = new MainThreadHandler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && touchDownPoint != null) {
                pressedIndex = getClickIndex();
                VibrationHelper.vibrateLight();
                invalidate();
            }
        }
    };

    public SingleOrderBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixel sizes come from dp here; the custom typeface is only applied when
        // AppConfig.useCustomFont is set.
        defaultRowHeight = DisplayUtils.dpToPx(24);
        rowHeight = defaultRowHeight;
        amountTextColor = ColorUtil.getColor(context, ColorRes.order_book_amount);
        bidTextColor = ColorUtil.getColor(context, ColorRes.bid_text);
        askTextColor = ColorUtil.getColor(context, ColorRes.sell);
        askBackgroundColor = ColorUtil.getColor(context, ColorRes.ask_background);
        bidBackgroundColor = ColorUtil.getColor(context, ColorRes.bid_background);
        textSize = DisplayUtils.dpToPx(12);
        textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL);
        if(AppConfig.useCustomFont) {
            Typeface typeface = getResources().getFont(FontResources.order_book_font);
            textPaint.setTypeface(typeface);
        }
        textPaint.setAntiAlias(true);
        textPaint.setFontFeatureSettings(ColorUtil.getString(context, ResourceIds2.font_feature_settings));
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightColor = ColorUtil.getColor(context, ColorRes.order_book_pressed);
        highlightPaint.setColor(highlightColor);
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setColor(ColorUtil.getColor(context, ColorRes.buy));
        paddingX = DisplayUtils.dpToPx(6);
        markerSize = DisplayUtils.dpToPx(7);
        padding = DisplayUtils.dpToPx(4);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Maps the down point to a row by integer division, e.g. rowHeight 72 and y 150 give row 2.
     * Returns -1 when x is not strictly inside (0, viewWidth) or the row is outside 0..rowCount-1.
     * It does not check that a model exists there.
     */
    private int getClickIndex() {
        if (touchDownPoint == null) return -1;
        int x = touchDownPoint.first;
        int y = touchDownPoint.second;
        int index = y / rowHeight;
        if (x > 0 && x < viewWidth && index >= 0 && index < rowCount) {
            return index;
        }
        return -1;
    }

    /**
     * Chooses by character count, not pixel width: the row whose price plus amount string is
     * longest, concatenated. The first row wins on ties, and the result is an empty string with no
     * models.
     */
    private String getMaxLenStr() {
        String maxLenStr = "";
        if (models != null && !models.isEmpty()) {
            for (BookModel model : models) {
                if (model != null && (model.priceStr.length() + model.displayAmountStr.length()) > maxLenStr.length()) {
                    maxLenStr = model.priceStr + model.displayAmountStr;
                }
            }
        }
        return maxLenStr;
    }

    /**
     * Rounds rowHeight / defaultRowHeight and caps it at 15, e.g. 2.5 times the default rounds to
     * 3. Non-positive heights give 0.
     */
    public int toDepthLevel(int rowHeight) {
        if (rowHeight <= 0) return 0;
        int value = Math.round(rowHeight * 1.0f / defaultRowHeight);
        if (value > 15) return 15;
        return value;
    }

    /**
     * Draws one row and returns true while its width animation or flash is still running, which is
     * what makes onDraw schedule another frame. A missing or null model draws nothing and returns
     * false.
     */
    public final boolean drawRow(Canvas canvas, int rowIndex, int top, int viewWidth) {
        BookModel model = rowIndex < models.size() ? models.get(rowIndex) : null;
        if (model == null) {
            return false;
        }
        boolean hasAnim = false;
        int currentWidth;
        // With animation disabled in config, the bar jumps straight to sizeWidth.
        if (ConfigManager.getInstance().isTradeObAnimation()) {
            // The first frame after mergeModels flags a row starts at the old width and stamps the
            // start time.
            if (model.needAnim) {
                currentWidth = model.animStartWidth;
                model.animStartTimeMills = drawTimeMillis;
                model.animRunning = true;
                model.needAnim = false;
            } else if (model.animRunning) {
                // Linear interpolation: start + elapsed * (end - start) / 300. With start 100, end
                // 200 and 150 ms elapsed this gives 150; from 300 ms on it is clamped to 200 and
                // animRunning turns false.
                float accumulateDx = (drawTimeMillis - model.animStartTimeMills) * 1.0f;
                currentWidth = model.animStartWidth + (int) (accumulateDx * (model.animEndWidth - model.animStartWidth) / ANIM_DURATION);
                if (model.animEndWidth > model.animStartWidth) {
                    currentWidth = Math.min(model.animEndWidth, currentWidth);
                    model.animRunning = currentWidth < model.animEndWidth;
                } else if (model.animEndWidth < model.animStartWidth) {
                    currentWidth = Math.max(model.animEndWidth, currentWidth);
                    model.animRunning = currentWidth > model.animEndWidth;
                } else {
                    model.animRunning = false;
                }
            } else {
                currentWidth = model.sizeWidth;
            }
        } else {
            currentWidth = model.sizeWidth;
        }
        // Remembered so the next mergeModels can start a new animation from the width actually on
        // screen.
        model.currentWidth = currentWidth;
        rect.set(viewWidth - currentWidth, top, viewWidth, top + rowHeight);
        textPaint.setColor(isBid ? bidBackgroundColor : askBackgroundColor);
        canvas.drawRect(rect, textPaint);
        // Aliases rect on purpose; the bar is already drawn, so the price's text bounds can
        // overwrite it.
        Rect bounds = rect;
        textPaint.getTextBounds(model.priceStr, 0, model.priceStr.length(), bounds);
        // Baseline that roughly centres the text's measured height within the row.
        int y = rowHeight / 2 + bounds.height() / 2;
        textPaint.setColor(isBid ? bidTextColor : askTextColor);
        canvas.drawText(model.priceStr, paddingX + padding, top + y, textPaint);
        textPaint.getTextBounds(model.displayAmountStr, 0, model.displayAmountStr.length(), rect);
        y = rowHeight / 2 + rect.height() / 2;
        textPaint.getTextBounds(model.formatSizeStr, 0, model.formatSizeStr.length(), rect);
        textPaint.setColor(amountTextColor);
        // Right-aligns the amount: x = width - text width - paddingX - padding.
        float x = viewWidth - textPaint.measureText(model.displayAmountStr) - paddingX - padding;
        canvas.drawText(model.displayAmountStr, x, top + y, textPaint);
        // The pressed highlight is painted over the text and takes precedence over the flash.
        if (pressedIndex == rowIndex) {
            rect.set(0, top, viewWidth, top + rowHeight);
            highlightPaint.setColor(highlightColor);
            canvas.drawRect(rect, highlightPaint);
        } else if (flashIndex == rowIndex) {
            // Alpha falls linearly from 1 to 0 over 300 ms after release, e.g. 0.5 after 150 ms.
            // At 0, flashIndex is cleared so the row stops requesting frames.
            long duration = SystemClock.elapsedRealtime() - flashStartTime;
            float alpha = Math.max(0, 1.0f - (duration * 1.0f / ANIM_DURATION));
            if (alpha > 0) {
                rect.set(0, top, viewWidth, top + rowHeight);
                highlightPaint.setColor(ColorUtils.scaleAlpha(highlightColor, alpha));
                canvas.drawRect(rect, highlightPaint);
                hasAnim = true;
            } else {
                flashIndex = -1;
            }
        }
        // The marker requires an exact Double match and a positive price, so placeholder rows with
        // price 0 are never marked.
        if (!CollectionUtils.isEmpty(limitPriceList)) {
            double price = model.price;
            if (limitPriceList.contains(price) && price > 0) {
                drawArrow(canvas, top);
            }
        }
        return hasAnim || model.animRunning;
    }

    /**
     * Right-pointing triangle starting at x = padding / 2, paddingX wide and markerSize tall,
     * centred vertically in the row.
     */
    public final void drawArrow(Canvas canvas, int top) {
        float x = padding / 2;
        arrowPaint.setColor(isBid ? bidTextColor : askTextColor);
        Path path = new Path();
        float y = top + (rowHeight - markerSize) / 2;
        path.moveTo(x, y);
        path.lineTo(x + paddingX, y + markerSize / 2);
        path.lineTo(x, y + markerSize);
        path.lineTo(x, y);
        path.close();
        canvas.drawPath(path, arrowPaint);
    }

    /**
     * Merges up to rowCount positions into currentModels in place. An empty or null slot takes the
     * new model (which may itself be null) without animation. An existing row is replaced only
     * when isDifferent says so, and the new row then animates from the old row's on-screen width
     * to its own sizeWidth. Old rows beyond a shorter insert list stay as they are. The return
     * value says whether anything changed.
     */
    public final boolean mergeModels(List<BookModel> currentModels, List<BookModel> insertModels) {
        int oldSize = currentModels.size();
        int dataSize = insertModels.size();
        boolean changed = false;
        for (int i = 0; i < rowCount; i++) {
            BookModel oldModel = oldSize > i ? currentModels.get(i) : null;
            BookModel newModel = dataSize > i ? insertModels.get(i) : null;
            if (oldModel == null) {
                if (oldSize > i) {
                    currentModels.set(i, newModel);
                } else {
                    currentModels.add(i, newModel);
                }
                changed = true;
            } else if (newModel != null && oldModel.isDifferent(newModel)) {
                newModel.needAnim = true;
                newModel.currentWidth = oldModel.currentWidth;
                newModel.animStartWidth = oldModel.currentWidth;
                newModel.animEndWidth = newModel.sizeWidth;
                currentModels.set(i, newModel);
                changed = true;
            }
        }
        return changed;
    }

    public List<BookModel> getData() {
        return models;
    }

    /**
     * Uses the same hit test as getClickIndex and also requires a model at that row. It strips
     * commas from the displayed price before parsing, e.g. "1,234.5" becomes 1234.5.
     */
    public final void notifyPriceClick() {
        if (touchDownPoint != null) {
            int x = touchDownPoint.first;
            int y = touchDownPoint.second;
            int index = y / rowHeight;
            if (x > 0 && x < viewWidth && index >= 0 && index < rowCount && index < models.size() && models.get(index) != null) {
                String priceStr = models.get(index).priceStr;
                priceStr = StringUtils.removeCommas(priceStr);
                double price = NumberFormatUtils.parseBigDecimal(priceStr);
                if (clickCallback != null) {
                    clickCallback.onPriceClick(price);
                }
            }
        }
    }

    /**
     * Refills rowCount zero-price "--" rows and restores the 12dp text size that setData may have
     * shrunk.
     */
    public void reset() {
        models.clear();
        for (int i = 0; i < rowCount; i++) {
            models.add(new BookModel(0, 0, DEFAULT_STR, DEFAULT_STR, DEFAULT_STR));
        }
        textSize = DisplayUtils.dpToPx(12);
        textPaint.setTextSize(textSize);
        invalidate();
    }

    /**
     * Integer division can leave blank pixels at the bottom, e.g. 250 / 6 gives 41 per row,
     * covering 246. requestLayout re-runs onMeasure with the new height.
     */
    public void setLayoutSize(int height, int rowCount) {
        this.requestedHeight = height;
        this.rowCount = rowCount;
        rowHeight = height / rowCount;
        requestLayout();
    }

    /**
     * Null input is ignored, and nothing is redrawn unless mergeModels reports a change.
     */
    public void setData(List<BookModel> data) {
        if (data == null) return;
        if (mergeModels(models, data)) {
            if (!models.isEmpty() && viewWidth > 0) {
                // List.remove(Object) drops only the first null entry.
                models.remove(null);
                int baseWidth = DisplayUtils.dpToPx(12 * 2);
                String maxLenStr = getMaxLenStr();
                // shrink the text until the longest row fits the width
                while (true) {
                    // Shrinks 1dp per pass until the longest row fits viewWidth minus 24dp,
                    // stopping once the size is 4px or less. Only reset restores the size.
                    if ((textSize > 4) && textPaint.measureText(maxLenStr) > (viewWidth - baseWidth)) {
                        textSize -= DisplayUtils.dpToPx(1);
                        textPaint.setTextSize(textSize);
                    } else {
                        break;
                    }
                }
            }
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // These locals only gate drawing; the rows are laid out with the width stored by
        // onMeasure.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0) return;
        drawTimeMillis = SystemClock.elapsedRealtime();
        boolean keepDrawing = false;
        int top;
        for (int i = 0; i < rowCount; i++) {
            top = i * rowHeight;
            boolean rowAnimating = drawRow(canvas, i, top, this.viewWidth);
            // Every row is drawn even after one reports animation; the flag just accumulates.
            if (keepDrawing || rowAnimating) {
                keepDrawing = true;
            }
        }
        if (keepDrawing) {
            // Requests the next animation frame; this stops once no row reports activity.
            invalidate();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The width takes the spec size in every mode; the height is requestedHeight when set,
        // otherwise rowCount * rowHeight.
        int viewHeight = requestedHeight <= 0 ? (rowCount * rowHeight) : requestedHeight;
        this.viewWidth = viewWidth;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears any previous highlight or flash and schedules the press message after 100
                // ms.
                touchDownPoint = new Pair<>((int) event.getX(), (int) event.getY());
                pressedIndex = -1;
                flashIndex = -1;
                pressHandler.sendEmptyMessageDelayed(1, 100L);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchDownPoint != null) {
                    // Movement past touchSlop on either axis abandons the gesture, so the later up
                    // sends no click.
                    if (Math.abs(event.getX() - touchDownPoint.first) > touchSlop ||
                            Math.abs(event.getY() - touchDownPoint.second) > touchSlop) {
                        touchDownPoint = null;
                        pressedIndex = -1;
                        flashIndex = -1;
                        pressHandler.removeMessages(1);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchDownPoint != null) {
                    if (pressedIndex == -1) { // press event not running
                        // The press message already vibrated when it fired, so each tap vibrates
                        // once.
                        VibrationHelper.vibrateLight();
                    }
                    // Both the callback and the flash row read touchDownPoint, so they must run
                    // before it is cleared.
                    notifyPriceClick();
                    flashIndex = getClickIndex();
                    touchDownPoint = null;
                    pressedIndex = -1;
                    flashStartTime = SystemClock.elapsedRealtime();
                    pressHandler.removeMessages(1);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the gesture without a callback.
                touchDownPoint = null;
                pressedIndex = -1;
                flashStartTime = SystemClock.elapsedRealtime();
                pressHandler.removeMessages(1);
                break;
        }
        invalidate();
        return true;
    }

    public void setIsBid(boolean isBid) {
        this.isBid = isBid;
    }

    public void setOrderBookClickCallback(ClickCallback callback) {
        clickCallback = callback;
    }

    public void setLimitPriceList(List<Double> list) {
        limitPriceList = list;
        invalidate();
    }
}
