/*
 * A checkbox row made of a check image and a DashTextView label. The whole row toggles the state
 * on tap, swaps the image and tells an optional listener. When the dashContent attribute is not
 * blank, the label is drawn in dash style and tapping it opens a dialog that shows the title and
 * that content.
 */
package com.dravadex.pro.view.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import resources.Drawables;
import resources.Ids;
import resources.Layouts;
import resources.Styleables;

import app.ui.DialogUtils;

import app.util.StringUtils;

public class TradeCheckbox extends LinearLayout {

    public ImageView checkImageView;

    public DashTextView dashTextView;

    /**
     * Starts false while the initial image comes from the layout; setChecked keeps both in step.
     */
    public boolean checked;

    public interface CheckedChangeListener {
        public void onCheckedChanged(boolean checked);
    }

    public CheckedChangeListener checkedChangeListener;

    public TradeCheckbox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TradeCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        inflate(context, Layouts.tradeCheckbox, this);
        dashTextView = findViewById(Ids.dashText);
        checkImageView = findViewById(Ids.checkImage);

        // Read without a default style, so only values written in the XML apply.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleables.TradeCheckbox);
        String title = a.getString(Styleables.TradeCheckbox_title);
        final String dashContent = a.getString(Styleables.TradeCheckbox_dashContent);
        a.recycle();
        if (title != null) {
            dashTextView.setText(title);
        }
        if (!StringUtils.isBlank(dashContent)) {
            dashTextView.setDashEnable(true);
            // The label becomes clickable here, so taps on it open the dialog and do not reach the
            // row's toggle listener.
            dashTextView.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // title may be null when the attribute is absent, and is passed
                            // through as is.
                            DialogUtils.showTitledDialog(context, title, dashContent);
                        }
                    });
        } else {
            dashTextView.setDashEnable(false);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // State flips first, then the image, then the listener gets the new value; only
                // taps reach this path.
                checked = !checked;
                checkImageView.setImageResource(
                        checked ? Drawables.checkboxChecked : Drawables.checkboxUnchecked);
                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(checked);
                }
            }
        });
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Updates image and state without calling the listener, so code can set the state without a
     * change callback.
     */
    public void setChecked(boolean checked) {
        checkImageView.setImageResource(
                checked ? Drawables.checkboxChecked : Drawables.checkboxUnchecked);
        this.checked = checked;
    }

    public void setDashEnable(boolean enable) {
        if (dashTextView != null) {
            dashTextView.setDashEnable(enable);
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        checkedChangeListener = listener;
    }
}
