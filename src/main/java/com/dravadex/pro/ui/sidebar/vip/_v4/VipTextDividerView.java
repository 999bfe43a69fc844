/*
 * A frame view that inflates a fixed divider layout into itself when constructed and adds no
 * behaviour of its own.
 */
package com.dravadex.pro.ui.sidebar.vip._v4;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.resources.ResourceIdsB;

public class VipTextDividerView extends FrameLayout {
    public VipTextDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        inflate(context, ResourceIdsB.a_vip_text_divider, this);
    }
}
