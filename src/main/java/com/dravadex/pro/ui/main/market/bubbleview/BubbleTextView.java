/*
 * Draws a colored bubble with an arrow behind the text of an AppCompatTextView. The BubbleDrawable
 * covers the full view bounds, ignoring padding, and is rebuilt after every layout pass, on
 * non-empty size changes and on color changes. onDraw paints it onto the canvas before the text
 * instead of installing it as the background.
 */
package com.dravadex.pro.ui.main.market.bubbleview;

import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.appcompat.widget.AppCompatTextView;

public class BubbleTextView extends AppCompatTextView {
    public float arrowWidth;
    public float arrowHeight;
    public float arrowPosition;
    public int bubbleColor;
    public BubbleDrawable bubbleDrawable;
    public BubbleDrawable.ArrowLocation arrowLocation;
    public boolean shadowEnabled;
    public float cornerRadius;


    protected BubbleTextView() {
        super(null);
    }

    private void refreshBubble() {
        updateBubbleSize(getWidth(), getHeight());
    }

    private void updateBubbleSize(int width, int height) {
        buildBubbleDrawable(0, width, 0, height);
    }

    private void buildBubbleDrawable(int left, int right, int top, int bottom) {
        RectF rectF = new RectF(left, top, right, bottom);
        bubbleDrawable = new BubbleDrawable.Builder().rect(rectF).arrowLocation(arrowLocation)
                .bubbleType(BubbleDrawable.BubbleType.COLOR).arrowWidth(arrowWidth).arrowHeight(arrowHeight).arrowPosition(arrowPosition).bubbleColor(bubbleColor)
                .cornerRadius(cornerRadius).shadowEnabled(shadowEnabled).build();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Runs after super.layout so getWidth and getHeight already hold the new bounds; this path
        // has no size check, so a zero-size view still gets a drawable over an empty rect.
        refreshBubble();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Null until a layout pass or size change has built the first drawable.
        if (bubbleDrawable != null) {
            bubbleDrawable.draw(canvas);
        }
        // The text is drawn after the bubble so it stays on top of it.
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            updateBubbleSize(w, h);
        }
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        refreshBubble();
        // Rebuilding alone does not repaint; invalidate schedules the onDraw that shows the new
        // color.
        invalidate();
    }


}
