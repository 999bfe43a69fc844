/*
 * Infers whether the soft keyboard is showing by comparing the root view's height with the visible
 * window frame on every global layout pass. listenTo sets the pixel threshold and registers the
 * layout observer, which is never removed. keyboardShown holds the last state, so the listener
 * fires only on transitions. The callback reads listener at each pass, so setListener works
 * whether it is called before or after listenTo.
 */
package app.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Utility class for detecting keyboard visibility changes
 */
public class KeyboardVisibilityHelper {

    public interface OnKeyboardVisibilityListener {
        /** Triggered when the keyboard visibility changes. */
        void onVisibilityChanged(boolean visible);
    }

    /**
     * This field is static and shared by all instances; each listenTo call overwrites it with 100
     * dp converted to pixels.
     */
    public static int keyboardThreshold = 100;

    public OnKeyboardVisibilityListener listener;

    public boolean keyboardShown = false;

    public static OnKeyboardVisibilityListener getListenerOf(KeyboardVisibilityHelper helper) {
        return helper.listener;
    }

    public static int getKeyboardThreshold() {
        return keyboardThreshold;
    }

    /** Start listening to a view tree (e.g., content root / decor view). */
    public KeyboardVisibilityHelper listenTo(final View view) {
        keyboardThreshold = DisplayUtils.dpToPx(100.0F);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);

                int screenHeight = view.getRootView().getHeight();
                // The pixel height the window is not showing; for example, a 2000 px root with a
                // frame from 80 to 1200 gives 880, which exceeds a 100 dp threshold, so the
                // keyboard counts as shown.
                int heightDiff = screenHeight - (r.bottom - r.top);
                if (heightDiff > getKeyboardThreshold()) {
                    if (!keyboardShown) {
                        keyboardShown = true;
                        if (getListenerOf(KeyboardVisibilityHelper.this) != null) {
                            getListenerOf(KeyboardVisibilityHelper.this).onVisibilityChanged(true);
                        }
                    }
                } else {
                    if (keyboardShown) {
                        keyboardShown = false;
                        if (getListenerOf(KeyboardVisibilityHelper.this) != null) {
                            getListenerOf(KeyboardVisibilityHelper.this).onVisibilityChanged(false);
                        }
                    }
                }
            }
        });
        return this;
    }

    public KeyboardVisibilityHelper setListener(OnKeyboardVisibilityListener listener) {
        this.listener = listener;
        return this;
    }

}
