/*
 * Shows text in the font loaded from fonts/satoshi_bold.ttf in the app's assets; the constructor
 * for views made in code and the one used by XML inflation both apply it, loading the asset again
 * for each instance.
 */
package com.dravadex.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BoldTextView extends AppCompatTextView {

    public BoldTextView(Context context) {
        super(context);

        applyFont(context);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyFont(context);
    }

    private void applyFont(Context context) {

        final Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/satoshi_bold.ttf");

        this.setTypeface(typeface);
    }
}
