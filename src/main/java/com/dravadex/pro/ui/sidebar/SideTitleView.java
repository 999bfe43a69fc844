/*
 * Custom view that draws a bold title and, when count is positive, a rounded badge holding the
 * count to its right, both vertically centred in the size the parent gives it. Paints and dp sizes
 * are set up once in the constructor. setTitle and setCount store new values and invalidate.
 * onDraw lays both parts out from the sizes saved in onMeasure and shrinks the title when the pair
 * would not fit.
 */
package com.dravadex.pro.ui.sidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import font.FontResources;

import resources.ColorIds;
import resources.StringIds;

import app.util.AppConfig;
import app.util.DisplayUtils;

import compat.ColorUtil;

public class SideTitleView extends View {

    public Paint titlePaint, countPaint, badgePaint;
    public int count;
    public String title;

    public int titleTextSize;
    public int countTextSize;

    /**
     * Copied from the measure specs in onMeasure and used by onDraw for centring and the fit
     * check; both are zero until the view is measured.
     */
    public int measuredWidth, measuredHeight;
    /**
     * One padding unit of 6dp: it is the gap before the badge, and two more units make the badge's
     * side insets.
     */
    public int padding;

    public SideTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Sizes are converted from dp once, here. The custom font goes on both text paints only when
     * AppConfig.useCustomFont is set. title and count start empty, so onDraw draws nothing until a
     * value is set.
     */
    public final void initPaints(Context context) {
        titleTextSize = DisplayUtils.dpToPx(16.0F);
        countTextSize = DisplayUtils.dpToPx(12.0F);
        padding = DisplayUtils.dpToPx(6.0F);

        titlePaint = new TextPaint();
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setColor(ColorUtil.getColor(getContext(), ColorIds.side_title_text));
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setFakeBoldText(true);
        if (AppConfig.useCustomFont)
            titlePaint.setTypeface(getResources().getFont(FontResources.app_font));
        titlePaint.setAntiAlias(true);
        titlePaint.setFontFeatureSettings(ColorUtil.getString(context, StringIds.font_feature_settings));

        countPaint = new TextPaint();
        countPaint.setTextSize(countTextSize);
        countPaint.setColor(ColorUtil.getColor(getContext(), ColorIds.side_count_text));
        countPaint.setStyle(Paint.Style.FILL);
        if (AppConfig.useCustomFont)
            countPaint.setTypeface(getResources().getFont(FontResources.app_font));
        countPaint.setAntiAlias(true);
        countPaint.setFontFeatureSettings(ColorUtil.getString(context, StringIds.font_feature_settings));


        badgePaint = new Paint();
        badgePaint.setColor(ColorUtil.getColor(getContext(), ColorIds.side_badge_background));
        badgePaint.setStyle(Paint.Style.FILL);

        title = "";
        count = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn when there is no title and no positive count.
        if (title.isEmpty() && count <= 0) return;
        String countText = "";
        if (count > 0)
            countText = count > 99 ? "99+" : count + "";

        Rect titleRect = new Rect();
        Rect countRect = new Rect();
        titlePaint.getTextBounds(title, 0, title.length(), titleRect);
        countPaint.getTextBounds(countText, 0, countText.length(), countRect);

        // Each baseline sits half the text's bound height below the centre; with a height of 100
        // and a 30px title bound, y is 65.
        int y = measuredHeight / 2 + titleRect.height() / 2;
        int countY = measuredHeight / 2 + countRect.height() / 2;

        float titleWidth = titlePaint.measureText(title);
        float countWidth = countPaint.measureText(countText);

        float total = titleWidth + countWidth;
        // The three paddings cover the badge's gap and its two insets; the check uses the full
        // title width even when there is no count.
        if (total + padding * 3 >= measuredWidth) {
            float maxWidth = measuredWidth;
            if (!countText.isEmpty())
                maxWidth = measuredWidth - countWidth - padding * 3;
            // shrink the title by 1dp per step, at most 10 steps, until it fits
            int reduce = 1;
            while (titleWidth >= maxWidth && reduce <= 10) {
                // Each step starts from titleTextSize, so step n is n dp below the base size. The
                // reduced size stays on titlePaint until setTitle resets it.
                titlePaint.setTextSize(titleTextSize - (DisplayUtils.dpToPx(1.0F) * reduce));
                titleWidth = titlePaint.measureText(title);
                reduce++;
            }
            canvas.drawText(title, 0, y, titlePaint);

            if (!countText.isEmpty()) {
                // The badge spans from one padding after the title to the count width plus three
                // paddings past it, with a corner radius of two paddings; the count text starts
                // two paddings after the title.
                canvas.drawRoundRect(0 + titleWidth + padding, measuredHeight / 2 - countRect.height() / 2 - padding,
                        0 + titleWidth + countWidth + padding * 3, countY + padding, padding * 2f, padding * 2f, badgePaint);
                canvas.drawText(countText, 0 + titleWidth + padding * 2, countY, countPaint);
            }
        } else {
            canvas.drawText(title, 0, y, titlePaint);

            if (!countText.isEmpty()) {
                canvas.drawRoundRect(0 + titleWidth + padding, measuredHeight / 2 - countRect.height() / 2 - padding,
                        0 + total + padding * 3, countY + padding, padding * 2f, padding * 2f, badgePaint);
                canvas.drawText(countText, 0 + titleWidth + padding * 2, countY, countPaint);
            }
        }
    }

    /**
     * Takes both spec sizes as given and ignores the spec mode, so wrap_content yields the
     * parent's offered size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setCount(int count) {
        this.count = count;
        // Triggers onDraw so the badge reflects the new count.
        this.invalidate();
    }

    public void setTitle(String title) {
        // Resetting the text size undoes any shrink left over from a longer earlier title.
        titlePaint.setTextSize(titleTextSize);
        this.title = title;
        this.invalidate();
    }
}
