/*
 * Edit text that paints its own text: it shortens the current text in the middle with an ellipsis
 * to fit the width inside the horizontal padding, then draws it centred horizontally and
 * vertically in the current text colour. super.onDraw is not called, so only that text is painted.
 */
package com.dravadex.pro.view;

import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.android.material.textfield.TextInputEditText;

public class CenterEllipsizeTextInputEditText extends TextInputEditText {

    @Override
    public void onDraw(Canvas paramCanvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = TextUtils.ellipsize(getText().toString(), getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), TextUtils.TruncateAt.MIDDLE)
                        .toString();
        paramCanvas.drawText(
                text,
                getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - paint.measureText(text)) / 2,
                (int)(getHeight() / 2 - (paint.descent() + paint.ascent()) / 2.0F), paint);
    }

    protected CenterEllipsizeTextInputEditText() {
        super(null, null);
    }
}
