/*
 * A settings row with a title, a sub text, a value text, a status icon and a right icon inside a
 * container. Attributes set the texts and colours, and decide whether the container and right icon
 * are visible. An empty value text falls back to a default string resource. The constructor path
 * null-checks every view. Of the later setters, settingIsOk, setValueText, setRightIsShow and
 * setRightClick use the views directly, so they require those views in the inflated layout.
 * settingIsOk and setValueText switch the value colour between the ok colour and the normal
 * colour.
 */
package com.dravadex.pro.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.ColorRes;
import res.DrawableRes;
import app.resources.ResourceIds;
import res.LayoutRes;
import res.ResourceText;
import app.resources.StyleableRes;

import compat.ColorUtil;

public class SettingItemView extends FrameLayout {

    public TextView titleText;
    public TextView subText;
    public TextView valueText;
    public ImageView rightIcon;
    public ImageView arrowIcon;
    public LinearLayout container;

    public SettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        // FrameLayout's four-argument constructor, which needs API 21 or newer.
        super(context, attrs, defStyleAttr, 0);

        // Views are found first, because applyAttributes writes into each of them.
        initViews(context);
        applyAttributes(context, attrs);
    }

    public final void initViews(Context context) {
        // getLayoutResId is overridable and runs from the constructor, before a subclass's own
        // fields are set.
        inflate(context, getLayoutResId(), this);
        titleText = findViewById(ResourceIds.tv_title);
        subText = findViewById(ResourceIds.tv_show_text);
        arrowIcon = findViewById(ResourceIds.iv_status);
        valueText = findViewById(ResourceIds.tv_value);
        rightIcon = findViewById(ResourceIds.iv_right);
        container = findViewById(ResourceIds.ll_setting);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.SettingItemView);
        String titleStr = ta.getString(StyleableRes.SettingItemView_title);
        String subTextStr = ta.getString(StyleableRes.SettingItemView_showText);
        String valueTextStr = ta.getString(StyleableRes.SettingItemView_valueText);
        // Both visibility flags default to true, so the container and right icon show unless the
        // XML turns them off.
        boolean containerVisible = ta.getBoolean(StyleableRes.SettingItemView_settingShow, true);
        boolean rightIconVisible = ta.getBoolean(StyleableRes.SettingItemView_rightShow, true);
        // Colours fall back to the setting_value and setting_title resources when the attributes
        // are absent.
        int valueColor = ta.getColor(StyleableRes.SettingItemView_valueColor, ColorUtil.getColor(this.getContext(), ColorRes.setting_value));
        int titleColor = ta.getColor(StyleableRes.SettingItemView_titleColor, ColorUtil.getColor(this.getContext(), ColorRes.setting_title));
        ta.recycle();

        if (titleText != null && !TextUtils.isEmpty(titleStr)) titleText.setText(titleStr);
        // The title colour is applied even when no title text was given.
        if (titleText != null) titleText.setTextColor(titleColor);
        if (subText != null && !TextUtils.isEmpty(subTextStr)) subText.setText(subTextStr);
        if (valueText != null) {
            if (!TextUtils.isEmpty(valueTextStr)) {
                valueText.setText(valueTextStr);
            } else {
                // An absent or empty valueText attribute shows setting_default_value rather than
                // whatever text the layout holds.
                valueText.setText(ResourceText.setting_default_value);
            }
            valueText.setTextColor(valueColor);
        }
        // GONE, not INVISIBLE, so a hidden container or right icon also gives up its space.
        if (container != null) container.setVisibility(containerVisible ? View.VISIBLE : View.GONE);
        if (rightIcon != null) rightIcon.setVisibility(rightIconVisible ? View.VISIBLE : View.GONE);
    }

    public int getLayoutResId() {
        return LayoutRes.view_setting_item;
    }

    public void setShowText(String text) {
        if (subText != null) {
            subText.setText(text);
        }
    }

    /**
     * A String argument binds to the String overload at compile time; both overloads set subText
     * the same way.
     */
    public void setShowText(CharSequence text) {
        if (subText != null) {
            subText.setText(text);
        }
    }

    public void setTitle(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void settingIsShow(boolean isShow) {
        if (container != null) {
            container.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the value colour changes, to setting_value_ok or setting_value. In either case the
     * status icon is set to ic_setting_status.
     */
    public void settingIsOk(boolean isOK) {
        if (isOK) {
            valueText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.setting_value_ok));
            arrowIcon.setImageResource(DrawableRes.ic_setting_status);
        } else {
            valueText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.setting_value));
            arrowIcon.setImageResource(DrawableRes.ic_setting_status);
        }
    }

    /**
     * Sets the text first, then applies the same colour and icon choice as settingIsOk.
     */
    public void setValueText(boolean isOK, String valueText) {
        this.valueText.setText(valueText);
        if (isOK) {
            this.valueText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.setting_value_ok));
            arrowIcon.setImageResource(DrawableRes.ic_setting_status);
        } else {
            this.valueText.setTextColor(ColorUtil.getColor(getContext(), ColorRes.setting_value));
            arrowIcon.setImageResource(DrawableRes.ic_setting_status);
        }
    }

    /**
     * GONE removes the icon from the layout rather than just hiding it.
     */
    public void setRightIsShow(boolean isShow) {
        rightIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setRightClick(OnClickListener listener) {
        rightIcon.setOnClickListener(listener);
    }
}
