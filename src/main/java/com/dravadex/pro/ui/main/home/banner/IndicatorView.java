/*
 * A square image view for a banner indicator dot. Its side comes from sizeDp converted to pixels,
 * and rightMargin is applied as raw pixels; both are set as LinearLayout params when the view is
 * built. setSelected shows one of two stored drawable ids, so both should be set before the
 * selection changes.
 */
package com.dravadex.pro.ui.main.home.banner;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class IndicatorView extends AppCompatImageView {
    public int selectedResId;
    public int unselectedResId;

    public int sizeDp = 8; // Default size
    public int rightMargin = 16; // Default right margin

    public IndicatorView(Context context) {
        super(context);
        applySizeAndMargin();
    }

    private void applySizeAndMargin() {
        // The dp value is scaled by screen density and then truncated, so 8 dp at density 2.0
        // gives 16 px.
        int pixelSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, sizeDp, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pixelSize, pixelSize);
        params.rightMargin = rightMargin;
        setLayoutParams(params);
    }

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

    public IndicatorView(Activity activity, int sizeDp, int rightMargin) {
        super(activity);
        // These are set before applySizeAndMargin because it reads them; the one-argument
        // constructor keeps 8 dp and 16 px.
        this.sizeDp = sizeDp;
        this.rightMargin = rightMargin;
        applySizeAndMargin();
    }
}
