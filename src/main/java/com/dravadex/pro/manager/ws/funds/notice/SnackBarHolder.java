/*
 * Pairs one TSnackBarLayout with the FrameLayout it will join, and forwards duration, style,
 * content, height and stack position calls to that layout. Configure the holder first, then call
 * show(); setHeight works only after show() has attached the layout.
 */
package com.dravadex.pro.manager.ws.funds.notice;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SnackBarHolder  {

    public TSnackBarLayout layout;
    public final FrameLayout parent;

    /**
     * The 2500 ms preset set here is only a default, which setDurationMillis replaces when
     * showSnackBar calls it.
     */
    public SnackBarHolder(Context context, FrameLayout container) {
        parent = container;
        layout = new TSnackBarLayout(context);
        setDurationOption(0);
    }

    public void dismiss(boolean isForce) {
        if (layout != null) {
            layout.dismiss(isForce);
        }
    }

    public TSnackBarLayout getLayout() {
        return layout;
    }

    // 0 and 1 select the short and long presets, any other value is taken as milliseconds
    public void setDurationOption(int length) {
        if (length == 0) {
            layout.setDuration(2500);
        } else if (length == 1) {
            layout.setDuration(4000);
        } else {
            layout.setDuration(length);
        }
    }

    /**
     * Same mapping as setDurationOption but for long values: 0 gives 2500 ms, 1 gives 4000 ms, and
     * a value such as 3500 passes through unchanged.
     */
    public void setDurationMillis(long millis) {
        if (millis == 0L) {
            layout.setDuration(2500);
        } else if (millis == 1L) {
            layout.setDuration(4000);
        } else {
            layout.setDuration(millis);
        }
    }

    /**
     * Must follow show(), because the cast relies on the FrameLayout.LayoutParams assigned by
     * addView; a fractional height is truncated, e.g. 120.7 becomes 120.
     */
    public void setHeight(float height) {
        View layout = getLayout();
        if (layout != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
            params.height = (int) height;
            layout.setLayoutParams(params);
        }
    }

    public void setContent(String title, String content, String symbol) {
        layout.setContent(title, content, symbol);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        View layout = getLayout();
        if (layout != null) {
            ((TSnackBarLayout) layout).setOnDismissListener(listener);
        }
    }

    public void setStyle(int status) {
        layout.setStyle(status);
    }

    public void setStackPosition(int stackPosition) {
        View layout = getLayout();
        if (layout != null) {
            ((TSnackBarLayout) layout).setStackPosition(stackPosition);
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Pins the card to the top of the parent at full width with wrapped height; calling it twice
     * on one holder fails because the view already has a parent.
     */
    public  void show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        parent.addView(layout, params);
    }
}
