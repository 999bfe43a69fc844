/*
 * Base for bottom-sheet dialogs whose subclasses supply a layout id and bind its views. onCreate
 * inflates the layout, calls bindView, sets it as content, then sizes the sheet and its peek
 * height from screen-height ratios before calling super.onCreate. Touch dispatch hides the soft
 * keyboard when a press starts outside the currently focused EditText. findViewById is redirected
 * to the inflated contentView, so it only works once onCreate has run.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util.DisplayUtils;

import res.StyleRes;

public abstract class BaseBottomSheetDialog extends BottomSheetDialog {
    public final Context context;
    public View contentView;
    /**
     * Fraction of screen height used as peek height; the default 1 peeks at the full screen
     * height, and any value above 0 also opens the sheet expanded.
     */
    public float peekRatio = 1f;
    /**
     * Fraction of screen height forced onto the content view; 0 or less keeps the layout's own
     * height.
     */
    public float heightRatio = 0f;

    public BaseBottomSheetDialog(Context context) {
        super(context, StyleRes.bottom_sheet_dialog);
        this.context = context;
    }


    /**
     * Returns false for a null or non-EditText view (instanceof fails for null), so only a focused
     * EditText can trigger keyboard hiding.
     */
    public boolean isOutsideEditText(View editText, MotionEvent ev) {
        if (editText instanceof EditText) {
            int[] location = {0,0};
            editText.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + editText.getHeight(),
                    right = left + editText.getWidth();
            // Window-relative bounds with strict comparisons: a touch exactly on an edge counts as
            // outside.
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden once per gesture rather than on
        // every move event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View focused = getCurrentFocus();
            if (isOutsideEditText(focused, ev)) {
                InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        } else {
            // Other actions go to the window first and fall back to onTouchEvent when the window
            // doesn't consume them.
            if (getWindow().superDispatchTouchEvent(ev)) {
                return true;
            }
            return onTouchEvent(ev);
        }
    }

    public abstract int getLayoutId();

    public abstract void bindView(View contentView);

    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    public void setPeekRatio(float peekRatio) {
        this.peekRatio = peekRatio;
    }

    /**
     * Searches only contentView, which stays null until onCreate inflates it, so calling this
     * earlier throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        return (T) contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        bindView(contentView);
        setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        if (this.heightRatio > 0) {
            // Example: a 2000 px screen with ratio 0.6 gives 1200 px; the int cast truncates any
            // fraction.
            int height = (int) (DisplayUtils.getScreenHeight() * this.heightRatio);
            if (layoutParams != null) {
                layoutParams.height = height;
            } else {
                // Without existing params, new ones are created with MATCH_PARENT width and the
                // computed height.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                contentView.setLayoutParams(layoutParams);
            }
        }
        if (this.peekRatio > 0) {
            int height = (int) (DisplayUtils.getScreenHeight() * this.peekRatio);
            // Peek height and expanded state are set together, so with any positive peekRatio the
            // sheet opens fully expanded.
            getBehavior().setPeekHeight(height);
            getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // super.onCreate runs last here, after content and sizing are set, unlike BaseDialog where
        // it runs first.
        super.onCreate(savedInstanceState);
    }
}
