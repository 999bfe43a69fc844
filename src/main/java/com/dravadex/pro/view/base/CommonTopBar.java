/*
 * Screen top bar with a title, a subtitle, a left back image and two optional right images,
 * configured from CommonBar XML attributes. The constructor inflates the layout before applying
 * attributes, since applyAttributes writes into the children that initViews finds. Tapping the
 * left image hides the keyboard and finishes the hosting Activity. On each measure the bar sets
 * its top padding to the window inset, unless it sits in a non-full-screen DravadexActivity.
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

import app.inset.InsetUtils;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.StyleableRes;

import com.dravadex.pro.runtime.app.DravadexActivity;

import app.util.KeyboardUtils;

import compat.ColorUtil;

public class CommonTopBar extends FrameLayout {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView leftImageView;
    public ImageView rightImageView;
    public ImageView rightImageView2;
    public View dividerView;

    public CommonTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int getInsetTop() {
        // A DravadexActivity that is not edge-to-edge needs no top padding; any other context gets
        // the view's top inset.
        if (getContext() instanceof DravadexActivity && !((DravadexActivity)getContext()).getWindowOptions().isFullScreen()) {
            return 0;
        }
        return InsetUtils.getTopInsetForView(this);
    }

    public CommonTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        initViews(context);
        applyAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Title and subtitle are set only when non-empty, and each icon only when its resource id is
     * non-zero, so a missing attribute keeps what the layout defines. The left image is shown
     * unless showLeftIcon is false, and the divider is hidden unless showDivider is true.
     */
    public final void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        int[] n = StyleableRes.CommonBar;
        TypedArray a = context.obtainStyledAttributes(attrs, n, defStyleAttr, 0);
        String title = a.getString(StyleableRes.CommonBar_title);
        String subtitle = a.getString(StyleableRes.CommonBar_subtitle);
        // Defaults to true, so the back image appears when the attribute is absent.
        boolean showLeftImage = a.getBoolean(StyleableRes.CommonBar_showLeftIcon, true);
        int leftIcon = a.getResourceId(StyleableRes.CommonBar_leftIcon, 0);
        int rightIcon = a.getResourceId(StyleableRes.CommonBar_rightIcon, 0);
        int rightIcon2 = a.getResourceId(StyleableRes.CommonBar_rightIcon2, 0);
        boolean showDivider = a.getBoolean(StyleableRes.CommonBar_showDivider, false);
        a.recycle();

        leftImageView.setVisibility(showLeftImage ? VISIBLE : GONE);
        leftImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // Only an Activity context can be finished; in any other context the tap does
                // nothing.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    KeyboardUtils.hideKeyboard(activity);
                    activity.finish();
                }
            }
        });

        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setText(subtitle);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        if (leftIcon != 0) {
            leftImageView.setImageDrawable(ColorUtil.getDrawable(getContext(), leftIcon));
        }

        if (rightIcon != 0) {
            rightImageView.setImageDrawable(ColorUtil.getDrawable(getContext(), rightIcon));
            // Right images are made VISIBLE only when an icon is supplied; no branch here hides
            // them.
            rightImageView.setVisibility(VISIBLE);
        }

        if (rightIcon2 != 0) {
            rightImageView2.setImageDrawable(ColorUtil.getDrawable(getContext(), rightIcon2));
            rightImageView2.setVisibility(VISIBLE);
        }

        dividerView.setVisibility(showDivider ? VISIBLE : GONE);
    }

    public final void initViews(Context context) {
        LayoutInflater.from(context).inflate(ResourceIdsB.view_common_top_bar, this);

        titleView = findViewById(ResourceIds.title_text);
        subtitleView = findViewById(ResourceIds.subtitle_text);
        leftImageView = findViewById(ResourceIds.left_image);
        rightImageView = findViewById(ResourceIds.right_image);
        rightImageView2 = findViewById(ResourceIds.right_image2);
        dividerView = findViewById(ResourceIds.divider);
    }

    public View getDividerView() {
        return dividerView;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public ImageView getRightImageView2() {
        return rightImageView2;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Padding is set after super.onMeasure, so a changed inset applies in the next layout
        // pass. The other three sides keep their values.
        setPadding(getPaddingLeft(), getInsetTop(), getPaddingRight(), getPaddingBottom());
    }

    public void setImageViewColorFilter(int color) {
        // Tints the left image and the first right image; rightImageView2 keeps its colors.
        rightImageView.setColorFilter(color);
        leftImageView.setColorFilter(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(getContext().getString(resId));
    }
}
