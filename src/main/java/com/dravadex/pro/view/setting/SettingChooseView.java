/*
 * A settings row that inflates a layout with a title, a body text and a direction icon, then fills
 * them from XML attributes. The constructor inflates and looks up the views before applying
 * attributes, because applyAttributes writes into them. Each view is null-checked, so a layout
 * returned by an overriding getLayoutResId may leave any of them out. setBodyText and
 * setIvChooseDirection change the body text and the icon afterwards.
 */
package com.dravadex.pro.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import res.DrawableRes;
import app.resources.ResourceIds;
import res.LayoutRes;
import app.resources.StyleableRes;

public class SettingChooseView extends FrameLayout {

    public TextView titleText;
    public TextView bodyText;
    public ImageView icon;
    public RelativeLayout container;


    public SettingChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the views must exist before the attribute values are written into them.
     */
    public SettingChooseView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The four-argument FrameLayout constructor, with defStyleRes 0, needs API 21 or newer.
        super(context, attrs, defStyleAttr, 0);

        initViews(context);
        applyAttributes(context, attrs);
    }

    public final void initViews(Context context) {
        // getLayoutResId can be overridden, and this call runs inside the constructor, so an
        // override runs before the subclass's own fields are initialised.
        inflate(context, getLayoutResId(), this);
        titleText = findViewById(ResourceIds.tv_title);
        bodyText = findViewById(ResourceIds.tv_body);
        icon = findViewById(ResourceIds.iv_choose_direction);
        container= findViewById(ResourceIds.rl_choose);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.SettingChooseView);
        String titleStr = ta.getString(StyleableRes.SettingChooseView_title);
        String bodyStr = ta.getString(StyleableRes.SettingChooseView_body);
        // Falls back to ic_choose_direction when no icon attribute is given, so an icon is always
        // set if the view exists.
        int imgRes = ta.getResourceId(StyleableRes.SettingChooseView_icon, DrawableRes.ic_choose_direction);
        ta.recycle();

        // A missing or empty title or body leaves the text that came from the inflated layout
        // unchanged.
        if (titleText != null && !TextUtils.isEmpty(titleStr)) {
            titleText.setText(titleStr);
        }
        if (bodyText != null && !TextUtils.isEmpty(bodyStr)) {
            bodyText.setText(bodyStr);
        }
        if (icon != null) {
            icon.setImageResource(imgRes);

        }
    }

    public int getLayoutResId() {
        return LayoutRes.view_setting_choose;
    }

    /**
     * Unlike the attribute path, this setter applies empty text too, which clears the body.
     */
    public void setBodyText(String text) {
        if (bodyText != null) {
            bodyText.setText(text);
        }
    }

    public void setIvChooseDirection(int res) {
        if (icon != null) {
            icon.setImageResource(res);
        }
    }

}
