/*
 * Lets a button be dragged inside its parent with a finger, while a tap that barely moves still
 * acts as a click.
 */
package com.dravadex.pro.view;

import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public class DraggingButton extends AppCompatButton {

    public int lastX;
    public int lastY;
    public int downX;
    public int downY;
    public int boundRight;
    public int boundBottom;

    protected DraggingButton() {
        super(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                downX = lastX;
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Offsets use raw screen coordinates relative to the previous event, so each move
                // shifts the button only by the finger's change since then.
                int offsetX = (int) event.getRawX() - lastX;
                int offsetY = (int) event.getRawY() - lastY;
                int left = getLeft() + offsetX;
                int top = getTop() + offsetY;
                int right = getRight() + offsetX;
                int bottom = getBottom() + offsetY;
                // Each edge is clamped and the opposite edge recomputed from the width or height,
                // keeping the size while holding the button within 0..boundRight and
                // 0..boundBottom.
                if (left < 0) {
                    left = 0;
                    right = left + getWidth();
                }
                if (right > boundRight) {
                    right = boundRight;
                    left = right - getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + getHeight();
                }
                if (bottom > boundBottom) {
                    bottom = boundBottom;
                    top = bottom - getHeight();
                }
                layout(left, top, right, bottom);
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Down at (100, 200) with a last move at (102, 201) counts as a tap and clicks; a
                // last move at (110, 200) clears the pressed state and consumes the event, so no
                // click fires.
                if (Math.abs(lastX - downX) < 3 && Math.abs(lastY - downY) < 3) {
                    return super.onTouchEvent(event);
                }
                this.setPressed(false);
                return true;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

}
