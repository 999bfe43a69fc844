/*
 * Paints a RelativeLayout's background as a colored speech bubble with an arrow, built from the
 * public style fields. Each non-empty size change runs updateBackground, which builds a
 * BubbleDrawable over the area inside the padding and installs it as the background. Fields
 * changed later therefore show only after the next size change or an explicit updateBackground
 * call.
 */
package com.dravadex.pro.ui.main.market.bubbleview;

import android.graphics.RectF;
import android.widget.RelativeLayout;

public class BubbleRelativeLayout extends RelativeLayout {
    public float arrowWidth;
    public float arrowHeight;
    public float cornerRadius;
    public float arrowPosition;
    public int bubbleColor;
    public boolean shadowEnabled;
    public float borderWidth;
    public BubbleDrawable.ArrowLocation arrowLocation;
    public BubbleDrawable bubbleDrawable;

    public final void updateBackground(int width, int height){
        buildBubbleDrawable(getPaddingLeft(),width-getPaddingRight(),getPaddingTop(),height-getPaddingBottom());
        setBackgroundDrawable(bubbleDrawable);
    }

    public final void buildBubbleDrawable(int left, int right, int top, int bottom) {
        // When the padding is larger than the view, e.g. width 20 with paddings 15 and 10 (right
        // 10 < left 15), no drawable is built and the previous one is kept; updateBackground then
        // sets that previous drawable again.
        if (right < left || bottom< top){
            return;
        }
        RectF rectF = new RectF(left, top, right, bottom);
        bubbleDrawable = new BubbleDrawable.Builder().rect(rectF).arrowLocation(arrowLocation)
                .bubbleType(BubbleDrawable.BubbleType.COLOR).arrowWidth(arrowWidth).arrowHeight(arrowHeight).arrowPosition(arrowPosition).cornerRadius(cornerRadius).bubbleColor(bubbleColor)
                .shadowEnabled(shadowEnabled).borderWidth(borderWidth).build();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w > 0 && h > 0){
            updateBackground(w, h);
        }
    }

    protected BubbleRelativeLayout() {
        super(null);
    }
}
