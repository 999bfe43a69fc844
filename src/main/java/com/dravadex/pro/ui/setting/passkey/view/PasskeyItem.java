/*
 * A settings row view that inflates its own layout into itself and keeps references to a leading
 * icon, a title, a subtitle and a trailing icon, filled from XML attributes when it is built. The
 * constructor inflates first and applies attributes second, because applying needs the child
 * references that inflation sets. After that, callers can swap the leading icon or toggle the
 * trailing icon through the public setters.
 */
package com.dravadex.pro.ui.setting.passkey.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravadex.textview.BoldTextView;
import com.dravadex.textview.RegularTextView;

import resources.DrawableRes;
import resources.LayoutRes;
import app.resources.ResourceIds;
import app.resources.StyleableRes;

public class PasskeyItem extends FrameLayout {

    public ImageView leftIcon;
    public BoldTextView titleView;
    public RegularTextView subtitleView;
    public ImageView trailingIcon;

    public PasskeyItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasskeyItem(Context context, AttributeSet attrs, int defStyle) {
        // The fourth argument is the default style resource, and 0 means no fallback style
        // resource is used; the two-argument constructor also passes 0 as the style attribute.
        super(context, attrs, defStyle, 0);
        inflateViews( context);
        applyAttributes(context, attrs);
    }

    public final void inflateViews(Context context) {
        // A subclass may override getLayoutResId, but its layout must still contain all four IDs
        // looked up below, or those fields stay null when applyAttributes uses them.
        inflate(context, getLayoutResId(), this);
        leftIcon = findViewById(ResourceIds.passkey_left_icon);
        titleView = findViewById(ResourceIds.passkey_title);
        subtitleView = findViewById(ResourceIds.passkey_subtitle);
        trailingIcon = findViewById(ResourceIds.passkey_trailing_icon);

    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableRes.PasskeyItem);
        String title = attributes.getString(StyleableRes.PasskeyItem_title);
        String subtitle = attributes.getString(StyleableRes.PasskeyItem_subtitle);
        // A missing leftIcon attribute falls back to the default passkey drawable; a missing title
        // or subtitle reads as null.
        int leftIconResId = attributes.getResourceId(StyleableRes.PasskeyItem_leftIcon, DrawableRes.ic_passkey_default);
        boolean hasTrailingIcon = attributes.getBoolean(StyleableRes.PasskeyItem_showTrailing, false);
        // Recycled before the views are touched, since every value is already copied into locals.
        attributes.recycle();

        leftIcon.setImageResource(leftIconResId);
        titleView.setText(title);
        subtitleView.setText(subtitle);
        // INVISIBLE rather than GONE keeps the trailing icon's space, so toggling it does not
        // shift the row's text.
        trailingIcon.setVisibility(hasTrailingIcon ? View.VISIBLE : View.INVISIBLE);
    }

    public  int getLayoutResId() {
        return LayoutRes.item_passkey;
    }

    public void setLeftIc(int resId) {
        leftIcon.setImageResource(resId);
    }

    public void setTrailingIconVisible(boolean visible) {
        trailingIcon.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

}
