/*
 * Draws its text one character at a time on a fixed grid of charWidth pixels, instead of the
 * font's own advances, in the primary text color.
 */
package com.dravadex.pro.ui.main.contract.module.tpsl.part2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import compat.ColorUtil;
import app.resources.ColorRes;

public class FixedWidthTextView extends AppCompatTextView {

    /**
     * Pixel step per character; if it is left at 0, every character is drawn at x 0.
     */
    public int charWidth;

    @Override
    public void onDraw(Canvas canvas) {
        String text = getText().toString();
        Paint paint = getPaint();
        paint.setColor(ColorUtil.getColor(getContext(), ColorRes.textPrimary));

        // xOffset is an int, so the half step for parentheses uses integer division: a charWidth
        // of 15 advances by 7.
        int xOffset = 0;
        char[] strs = text.toCharArray();
        for (char c:strs) {
            // The baseline is placed getTextSize() from the top, and super.onDraw is not called,
            // so these calls are the only text drawn.
            canvas.drawText(
                    String.valueOf(c),
                    xOffset,
                    getTextSize(),
                    paint
            );
            // parentheses take half the width of other characters
            xOffset += c == '(' || c == ')' ? charWidth / 2 : charWidth;
        }
    }

    protected FixedWidthTextView() {
        super(null);
    }

    public FixedWidthTextView(Context context) {
        super(context);
    }

    public FixedWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedWidthTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
