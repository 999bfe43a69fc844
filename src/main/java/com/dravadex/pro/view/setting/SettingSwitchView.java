/*
 * A settings row with a title, a subtitle and a SwitchCompat. Attributes set the texts and the
 * starting checked state, which defaults to off. The title and subtitle are kept when the
 * attribute values are missing or empty. setSwitch and setSwitchClickListener act on the switch
 * directly, so the layout must contain it.
 */
package com.dravadex.pro.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.resources.ResourceIds;
import res.LayoutRes;
import app.resources.StyleableRes;

public class SettingSwitchView extends FrameLayout {

    public TextView titleText;
    public TextView subText;
    public SwitchCompat switchView;

    public SettingSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Uses the four-argument FrameLayout constructor, which needs API 21 or newer. The views are
     * looked up before attributes are applied because applyAttributes writes into them.
     */
    public SettingSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);

        initViews(context);
        applyAttributes(context, attrs);
    }

    public final void initViews(Context context) {
        // getLayoutResId is overridable and runs from the constructor, before a subclass's own
        // fields are initialised.
        inflate(context, getLayoutResId(), this);
        titleText = findViewById(ResourceIds.tv_title);
        subText = findViewById(ResourceIds.tv_sub_title);
        switchView = findViewById(ResourceIds.switch_setting);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.SettingSwitchView);
        String titleStr = ta.getString(StyleableRes.SettingSwitchView_title);
        String subTextStr = ta.getString(StyleableRes.SettingSwitchView_subTitle);
        // With no checked attribute the switch starts off.
        boolean isChecked = ta.getBoolean(StyleableRes.SettingSwitchView_checked, false);
        ta.recycle();

        if (titleText != null && !TextUtils.isEmpty(titleStr)) titleText.setText(titleStr);
        if (subText != null && !TextUtils.isEmpty(subTextStr)) subText.setText(subTextStr);
        if (switchView != null) switchView.setChecked(isChecked);
    }

    public int getLayoutResId() {
        return LayoutRes.view_setting_switch;
    }

    /**
     * A programmatic setChecked does not perform a click, so the listener from
     * setSwitchClickListener is not called.
     */
    public void setSwitch(boolean isChecked) {
        switchView.setChecked(isChecked);
    }

    /**
     * Only taps are reported. Checked-state changes made through setSwitch or applyAttributes do
     * not reach this listener.
     */
    public void setSwitchClickListener(OnClickListener listener){
        switchView.setOnClickListener(listener);
    }
}
