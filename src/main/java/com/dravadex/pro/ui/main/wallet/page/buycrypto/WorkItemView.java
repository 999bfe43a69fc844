/*
 * Draws an icon, a title and a description from a layout, filled from XML attributes on the
 * element. The constructor inflates the layout before reading the attributes, because
 * applyAttributes writes straight into the views that initViews looked up. The icon is loaded
 * through Glide with 6 dp rounded corners.
 */
package com.dravadex.pro.ui.main.wallet.page.buycrypto;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StyleableIds;
import app.util.DisplayUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.request.RequestOptions;

public class WorkItemView extends FrameLayout {

    public ImageView iconView;

    public TextView titleText;

    public TextView descriptionText;

    public WorkItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The four-argument FrameLayout constructor is passed 0 as the default style resource, so
        // only the style attribute can supply defaults.
        super(context, attrs, defStyleAttr, 0);
        initViews();
        applyAttributes(context, attrs, defStyleAttr);
    }

    /**
     * This is the constructor that XML inflation uses; it passes 0 as the default style attribute.
     */
    public WorkItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.b6, this);
        this.titleText = findViewById(ResourceIds.Tt);
        this.descriptionText = findViewById(ResourceIds.Ps);
        this.iconView = findViewById(ResourceIds.s6);
    }

    public final void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // The values are copied out before recycle, since a TypedArray must not be read after it
        // is recycled.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.E0, defStyleAttr, 0);
        String title = ta.getString(StyleableIds.H0);
        String content = ta.getString(StyleableIds.F0);
        int iconId = ta.getResourceId(StyleableIds.G0, 0);
        ta.recycle();

        this.titleText.setText(title);
        this.descriptionText.setText(content);

        // Glide.with(this) ties the request to this view's lifecycle. The corner radius is
        // converted from 6 dp to pixels for the current screen.
        Glide.with(this)
                .load(iconId)
                .apply(RequestOptions
                        .bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(6f))))
                .into(this.iconView);
    }
}
