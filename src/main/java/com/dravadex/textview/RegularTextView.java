/*
 * Shows text in the font loaded from fonts/satoshi_regular.otf in the app's assets; the typeface
 * is created from the asset again for each view inflated from layout XML, with no shared cache.
 */
package com.dravadex.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RegularTextView extends AppCompatTextView {
    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyFont(context);
    }

    private void applyFont(Context context) {

        final Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/satoshi_regular.otf");

        this.setTypeface(typeface);
    }
}
