/*
 * A square indicator image view that takes any Context and has no default size. The caller passes
 * the side in dp and the right margin in pixels, and both are applied once as LinearLayout params.
 * setSelected swaps between the selected and unselected drawable ids held in its fields.
 */
package com.dravadex.pro.ui.main.home.banner;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class IndicatorViewWithContext extends AppCompatImageView {
    public int selectedResId;
    public int unselectedResId;

    public int sizeDp;
    public int rightMargin;

    public IndicatorViewWithContext(Context context, int sizeDp, int rightMargin) {
        super(context);
        this.sizeDp = sizeDp;
        this.rightMargin = rightMargin;
        applySizeAndMargin();
    }

    private void applySizeAndMargin() {
        int pixelSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, sizeDp, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixelSize, pixelSize);
        params.rightMargin = rightMargin;
        setLayoutParams(params);
    }

    /**
     * super runs first, then the matching drawable is shown. The ids are read only here, so
     * changing them later takes effect only at the next setSelected call.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setImageResource(selectedResId);
        } else {
            setImageResource(unselectedResId);
        }
    }

    public void setSelectedResource(int id) {
        this.selectedResId = id;
    }

    public void setUnselectedResource(int id) {
        this.unselectedResId = id;
    }
}
