/*
 * A settings screen header with a large and a small title, left and right icons and a right text
 * label, all inflated from one layout. XML attributes set the title, whether the left icon shows,
 * and an optional right icon. The left icon finishes the hosting Activity. On each measure the bar
 * sets its top padding to the window's top inset, except inside a DravadexActivity that is not
 * full screen, where it gets none.
 */
package com.dravadex.pro.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravadex.pro.runtime.app.DravadexActivity;

import app.inset.InsetUtils;

import resources.Ids;
import resources.Layouts;
import resources.Styleables;

import compat.ColorUtil;

import app.util.StringUtils;

public class SettingTopBar extends FrameLayout {

    /** Big title view */
    public TextView bigTitleTextView;

    /** Small title view */
    public TextView smallTitleTextView;

    /** Left image view */
    public ImageView leftImageView;

    /** Right image view */
    public ImageView rightImageView;

    /** Right text view */
    public TextView rightTextView;

    public SettingTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * inflateViews must run before applyAttributes, because the latter dereferences the view
     * fields it fills.
     */
    public SettingTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // [用途] Available api >= 21
        super(context, attrs, defStyleAttr, 0);

        inflateViews(context);
        applyAttributes(context, attrs, defStyleAttr);
    }

    public final void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // No default style resource is passed, so values come from the XML attributes and
        // defStyleAttr only; all of them are read before the TypedArray is recycled.
        TypedArray a =
                context.obtainStyledAttributes(
                        attrs, Styleables.SettingTopBar, defStyleAttr, 0);

        String title = a.getString(Styleables.SettingTopBar_title);
        // The left icon shows unless the attribute is explicitly false; a right image id of 0
        // means none was given.
        boolean showLeftImage = a.getBoolean(Styleables.SettingTopBar_showLeftImage, true);
        int rightImageRes = a.getResourceId(Styleables.SettingTopBar_rightImage, 0);
        a.recycle();

        leftImageView.setVisibility(showLeftImage ? View.VISIBLE : View.GONE);
        leftImageView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens when the view's context is not an Activity itself, for
                        // example a wrapper around one.
                        Context context = getContext();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });

        // A missing or empty title keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            bigTitleTextView.setText(title);
        }

        // Without a right image attribute, the right icon keeps the visibility set in the layout.
        if (rightImageRes != 0) {
            rightImageView.setImageDrawable(ColorUtil.getDrawable(getContext(), rightImageRes));
            rightImageView.setVisibility(View.VISIBLE);
        }
        // The right text starts hidden whatever the layout says; setRightTvVisible is the way to
        // show it.
        rightTextView.setVisibility(View.GONE);
    }

    public final void inflateViews(Context context) {
        // Inflating with this bar as root attaches the layout's children to the bar, so the
        // lookups below search the bar's own children.
        View view = LayoutInflater.from(context).inflate(Layouts.settingTopBar, this);
        bigTitleTextView = view.findViewById(Ids.bigTitle);
        smallTitleTextView = view.findViewById(Ids.smallTitle);
        leftImageView = view.findViewById(Ids.leftImage);
        rightImageView = view.findViewById(Ids.rightImage);
        rightTextView = view.findViewById(Ids.rightText);
    }

    public TextView getBigTitleTextView() {
        return bigTitleTextView;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The top padding is recomputed on every measure so it follows inset changes. This pass
        // was measured with the previous padding; a changed value requests another layout.
        final int top = getInsetTop();
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    private int getInsetTop() {
        Context context = getContext();
        // Only a non-immersive DravadexActivity gets no inset. Every other context gets the view's
        // top inset.
        if (context instanceof DravadexActivity) {
            if (!((DravadexActivity) context).getWindowOptions().isFullScreen()) {
                return 0;
            }
        }
        return InsetUtils.getTopInsetForView(this);
    }

    /**
     * Set title
     *
     * @param titleStringRes
     */
    public void setTitle(int titleStringRes) {
        // The id must name a string resource, or the lookup throws Resources.NotFoundException.
        bigTitleTextView.setText(getResources().getString(titleStringRes));
    }

    public void setTitle(String title) {
        bigTitleTextView.setText(title);
    }

    public void setRightText(int textRes) {
        // These setters skip silently when the layout has no right text view, so findViewById
        // returned null.
        if (rightTextView != null) {
            rightTextView.setText(StringUtils.formatResource(textRes));
        }
    }

    public void setRightTvClickListener(View.OnClickListener clickListener) {
        if (rightTextView != null) {
            rightTextView.setOnClickListener(clickListener);
        }
    }

    public void setRightTvVisible(int visible) {
        if (rightTextView != null) {
            rightTextView.setVisibility(visible);
        }
    }
}
