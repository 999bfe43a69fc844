/*
 * A text view acting as a checkbox by showing one of two drawables at its end edge, chosen by the
 * checked flag and sized to a square of drawableSize. State changes go through setChecked, which
 * redraws only when the value actually flips, and toggle inverts it.
 */
package com.dravadex.pro.runtime.widget;

import android.graphics.drawable.Drawable;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

public class DravadexCheckBox extends AppCompatTextView implements Checkable {
    public interface CheckedChangeListener {

    }

    public Drawable checkedDrawable;
    public Drawable uncheckedDrawable;

    public int drawableSize;

    public boolean checked;

    protected DravadexCheckBox() {
        super(null);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {

    }

    public final void refreshDrawables() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, checked ? checkedDrawable : uncheckedDrawable, null);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping unchanged values means drawables assigned later need a direct
        // refreshDrawables() call to appear.
        if (this.checked == checked) {
            return;
        }

        this.checked = checked;
        refreshDrawables();
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable start, Drawable top, Drawable end, Drawable bottom) {

        // Despite the method name, every non-null drawable gets square bounds from drawableSize:
        // 24 gives (0,0,24,24), and 0 gives empty bounds.
        if (end != null) {
            end.setBounds(0, 0, drawableSize, drawableSize);
        }

        if (bottom != null) {
            bottom.setBounds(0, 0, drawableSize, drawableSize);
        }

        if (start != null) {
            start.setBounds(0, 0, drawableSize, drawableSize);
        }

        if (top != null) {
            top.setBounds(0, 0, drawableSize, drawableSize);
        }

        setCompoundDrawables(start, top, end, bottom);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
