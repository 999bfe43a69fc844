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
        paramCanvas.drawText(
                TextUtils.ellipsize(getText().toString(), getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), TextUtils.TruncateAt.MIDDLE)
                        .toString(),
                (getWidth() - getPaddingLeft() - getPaddingRight()) / 2,
                (int)(getHeight() / 2 - (paint.descent() + paint.ascent()) / 2.0F), paint);
    }

    protected CenterEllipsizeTextInputEditText() {
        super(null, null);
    }
}
