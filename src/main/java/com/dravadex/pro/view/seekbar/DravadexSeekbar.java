/*
 * A custom horizontal slider that measures a track inside its padding and maps touch x positions
 * to a 0-1 progress value. onTouchEvent runs a small gesture state machine. ACTION_DOWN schedules
 * message 1 after 200 ms, and if it fires, beginDrag starts a drag. A clearly horizontal move past
 * the touch slop starts the drag earlier. In both cases the parent is told not to intercept. On up
 * or cancel, the pending start is dropped and message 2 clears tracking 1.5 s later. The
 * constructor prepares sizes, colours, paints and a thumb bitmap scaled to thumbSize. onMeasure
 * sets the track bounds that fractionFromX depends on.
 */
package com.dravadex.pro.view.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import adapter.SeekbarAdapter;

import app.resources.ColorRes;
import res.DrawableRes;
import app.resources.StyleableRes;

import app.util.VibrationHelper;
import app.util.DisplayUtils;

import compat.ColorUtil;

public class DravadexSeekbar extends View {

    public Rect trackBounds = new Rect();
    /**
     * Set in the constructor to a thumbSize square matching the scaled thumb bitmap.
     */
    public Rect thumbBounds = new Rect();
    public Paint textPaint;
    public Paint shadowPaint;
    public RectF trackRectF = new RectF();

    public int strokeWidth;       // 轨道线宽
    public int color;             // 线条颜色
    public int sidePadding;       // 左右留白 (1dp)
    public int trackHeight;       // 轨道高度区域 (8dp)
    public int trackTop;          // 轨道Y坐标
    public int tickSpacing;       // 刻度间距 (4dp)
    public int thumbSize;         // 滑块大小
    public int tipWidth;
    public int tipOffset;
    public int tipHeight;

    public boolean enabled;       // 是否启用 (true)
    public int trackLeft;         // 轨道左边界
    public int trackRight;        // 轨道右边界
    public int trackWidth;        // 轨道宽度
    public int colorActive;       // 激活颜色
    public int colorInactive;     // 未激活颜色
    public int colorText;

    public Path path;
    public int textSize;
    public int textMargin;
    public Bitmap thumbBitmap;

    public int shadowRadius;
    public int labelSpacing;
    public int borderWidth;

    /**
     * Content height without padding: thumbSize + tipWidth + labelSpacing + borderWidth. It is
     * fixed in the constructor and reused by onMeasure.
     */
    public int totalHeight;
    public int measuredHeight;

    /**
     * The ACTION_DOWN position, kept so each ACTION_MOVE can measure the distance travelled since
     * the press.
     */
    public float downX;
    public float downY;

    /**
     * Becomes true the first time fractionFromX maps a touch position, and is never reset in this
     * class.
     */
    public boolean hasTouch;
    /**
     * True while a drag is in progress. It is set by a horizontal move or by the hold message, and
     * cleared on up or cancel after a drag.
     */
    public boolean moved;
    /**
     * Set when a drag starts, and cleared on ACTION_DOWN and by message 2 after release.
     */
    public boolean tracking;

    /**
     * Thumb position as a fraction of the track: 0 is at trackLeft and 1 is at trackLeft +
     * trackWidth. Both setProgress and fractionFromX clamp values into this range.
     */
    public float progress = 0f;  // 初始位置在最左边
    public int value;
    public boolean locked;


    /**
     * Delegates with defStyle 0, so only the XML attributes and the theme supply values.
     */
    public DravadexSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DravadexSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All attributes are read before recycle, including the thumb drawable, which is only
        // converted to a bitmap afterwards.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.DravadexSeekbar, defStyle, 0);
        // 读取模式属性，1 时使用较小的滑块
        int systemMode = ta.getInt(StyleableRes.DravadexSeekbar_mode, 0);
        enabled = ta.getBoolean(StyleableRes.DravadexSeekbar_enabled, true);
        // 读取颜色资源
        color = ta.getColor(StyleableRes.DravadexSeekbar_color, ColorUtil.getColor(context, ColorRes.seekbar_active));
        // A supplied thumb must be a BitmapDrawable, because the cast below fails with a
        // ClassCastException for any other drawable type.
        Drawable thumbDrawable = ta.getDrawable(StyleableRes.DravadexSeekbar_thumb);
        ta.recycle();
        strokeWidth = DisplayUtils.dpToPxDefault(2f);       // 轨道线宽
        sidePadding = DisplayUtils.dpToPx(1f);        // 左右留白
        trackHeight = DisplayUtils.dpToPx(8f);         // 轨道高度区域
        tickSpacing = DisplayUtils.dpToPx(4f);        // 刻度间距
        // Mode 1 selects a 16dp thumb; any other mode value, including the default 0, gives 28dp.
        thumbSize = DisplayUtils.dpToPx(systemMode == 1 ? 16f : 28f);          // 滑块大小
        tipWidth = DisplayUtils.dpToPx(22f);
        tipOffset = DisplayUtils.dpToPx(6f);
        textSize = DisplayUtils.dpToPx(14f);
        textMargin = DisplayUtils.dpToPx(8f);
        shadowRadius = DisplayUtils.dpToPx(10f);
        labelSpacing = DisplayUtils.dpToPx(3f);        // 标签间隔：3dp
        borderWidth = DisplayUtils.dpToPx(1f);
        // 计算总高度
        totalHeight = thumbSize  + tipWidth + labelSpacing + borderWidth;
        tipHeight = DisplayUtils.dpToPxDefault(18f);
        path = new Path();

        // Both sources are scaled with filtering to a thumbSize square, so the thumb always
        // matches thumbBounds whatever the original image size.
        if (thumbDrawable != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) thumbDrawable;
            Bitmap original = bitmapDrawable.getBitmap();
            thumbBitmap = Bitmap.createScaledBitmap(original, thumbSize, thumbSize, true);
        } else {
            Bitmap original = BitmapFactory.decodeResource(getResources(), DrawableRes.ic_seekbar_thumb);
            thumbBitmap = Bitmap.createScaledBitmap(original, thumbSize, thumbSize, true);
        }
        thumbBounds.set(0, 0, thumbSize, thumbSize);
        colorActive = ColorUtil.getColor(context, ColorRes.seekbar_active);
        colorInactive = ColorUtil.getColor(context, ColorRes.seekbar_inactive);
        // The text colour reads the same resource as colorInactive.
        colorText = ColorUtil.getColor(context, ColorRes.seekbar_inactive);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setDither(true);
        shadowPaint = new Paint();
        // The paint itself is transparent, so shapes drawn with it show only their shadow layer.
        // The shadow has a 10dp blur and is offset 2dp on x and 0 on y.
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setShadowLayer(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(2), 0, Color.parseColor("#33000000"));
    }

    /**
     * The adapter argument is not stored; the call only triggers a new measure and layout pass.
     */
    public void setAdapter(SeekbarAdapter adapter) {
        //数据刷新
        requestLayout();
    }

    /**
     * Clamps before storing, so 1.4 becomes 1 and -0.2 becomes 0. invalidate then schedules a
     * redraw at the new position.
     */
    public void setProgress(float progress) {
        //滑动改变
        this.progress = Math.min(1f, Math.max(0f, progress));
        invalidate();
    }

    public void setValue(int value) {
        if(moved || locked){ return;}
        throw null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = event.getX();
                this.downY = event.getY();
                tracking = false;
                // Pending messages from the previous gesture are dropped first. Otherwise an old
                // hold could start a drag, or an old release could clear tracking, in the middle
                // of this gesture.
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(1, 200);
                break;
            }

            // 手指移动
            case MotionEvent.ACTION_MOVE: {
                // The direction is decided once per gesture. A move counts as horizontal when dx
                // reaches the system touch slop and, unless dy is zero, dx is also greater than
                // dy. For example, with a 24px slop, dx 30 and dy 10 counts as horizontal, while
                // dx 30 and dy 40 does not.
                if (!moved) {
                    float deltaX = Math.abs(event.getX() - downX);
                    float deltaY = Math.abs(event.getY() - downY);
                    boolean horizontal = deltaY == 0 ? deltaX >= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            : (deltaX >= ViewConfiguration.get(getContext()).getScaledTouchSlop() && deltaX / deltaY > 1);
                    if ((this.moved = horizontal)) {
                        this.tracking = true;
                        // Keeps a scrolling parent from taking the rest of the gesture once the
                        // drag has started.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }

                if (moved) {
                    handleDrag(event);
                }
                break;
            }

            // 手指抬起或取消
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                handler.removeMessages(1);
                // Cancels a hold that has not fired yet, and schedules tracking to clear 1.5 s
                // after the finger lifts.
                handler.sendEmptyMessageDelayed(2, 1500);

                getParent().requestDisallowInterceptTouchEvent(false);

                // After a drag, the final position is applied once more and moved is reset for the
                // next gesture. An up without a drag counts as a tap. A cancel without a drag does
                // nothing further.
                if (moved) {
                    handleDrag(event);
                    moved = false;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // 没滑动，当作点击处理
                    handleTap(event);
                }
                break;
            }
        }
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }


    public final void handleTap(MotionEvent event) {
        fractionFromX(event.getX());
        throw null;
    }
    public final void handleDrag(MotionEvent event) {
        // progress follows the finger, clamped to the track, and invalidate schedules a redraw.
        progress = fractionFromX(event.getX());
        notifyValueChanged(false);
        invalidate();
    }


    /**
     * Computes (x - trackLeft) / trackWidth and clamps it to 0-1. For example, with trackLeft 10
     * and trackWidth 200, x = 110 gives 0.5 and x = 5 gives 0. trackLeft and trackWidth come from
     * onMeasure, so that must run first.
     */
    public final float fractionFromX(float x) {
        hasTouch = true;
        int left = 0 + trackLeft;
        int right = left + trackWidth;
        float width = right - left;
        float fraction = (x - left) * 1f / width;
        return Math.max(0F, Math.min(1F, fraction));
    }



    /**
     * Bound to the main looper and fed only by onTouchEvent. Message 1 turns a 200 ms hold into a
     * drag, and message 2 clears tracking after release.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    beginDrag();
                    break;
                }

                case 2: {
                    clearHold();
                    break;
                }
            }
            return true;
        }
    });

    /**
     * invalidate makes the next draw reflect that tracking is off.
     */
    public final void clearHold() {
        tracking = false;
        invalidate();
    }
    /**
     * Leaves the view in the same state as a horizontal move, so later ACTION_MOVE events go
     * straight to handleDrag and ACTION_UP finishes the drag.
     */
    public final void beginDrag() {
        moved = true;
        tracking = true;
        getParent().requestDisallowInterceptTouchEvent(true);
    }


    public int getValue() {
        if (!hasTouch) throw null;
        throw null;
    }


    public final void notifyValueChanged(boolean force) {
        int newValue = getValue();
        if (value != newValue || force) {
            value = newValue;
            VibrationHelper.vibrateLight();
            throw null;
        }
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec width whatever the measure mode, and a fixed height of padding plus
        // totalHeight.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
         measuredHeight = paddingTop + totalHeight + paddingBottom;
        // trackTop sits half a thumb above the bottom of the content area, so a thumb centred on
        // it ends at that bottom edge.
        trackTop = paddingTop + totalHeight - thumbSize/2;
        // 计算轨道区域
        trackLeft = paddingLeft + sidePadding;
        // For example, a width of 400, 16px padding on each side and a 3px sidePadding give
        // trackLeft 19, trackRight 381 and trackWidth 362.
        trackRight = width - paddingRight - sidePadding;
        // 轨道宽度
        trackWidth = trackRight - trackLeft;
        // 设置组件尺寸
        setMeasuredDimension(width, measuredHeight);
    }

    @Override
    public void onDraw(Canvas canvas) {

    }
}
