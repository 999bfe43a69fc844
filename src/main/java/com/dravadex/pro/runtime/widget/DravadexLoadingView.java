/*
 * A loading indicator that inflates its layout into itself. It gives a background view a rounded
 * drawable in the theme background colour, turned 45 degrees, and starts a Lottie animation that
 * loops as soon as the view is constructed.
 */
package com.dravadex.pro.runtime.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import resources.ColorIds;
import resources.LayoutIds;
import resources.RawIds;
import resources.ViewIds;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.util.DrawableUtils;

import compat.ColorUtil;

public class DravadexLoadingView extends FrameLayout {

    public LottieAnimationView animationView;

    public DravadexLoadingView(Context context) {
        this(context, null);
    }

    public DravadexLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because the findViewById calls below only find views this
        // layout adds.
        inflate(getContext(), LayoutIds.loadingView, this);

        View background = findViewById(ViewIds.rotatedBackground);

        background.setBackground(DrawableUtils.createRoundedDrawable(getContext(), 8,
                ColorUtil.getColor(getContext(), ColorIds.background)));
        background.setRotation(45f);

        animationView = findViewById(ViewIds.lottieView);
        animationView.setAnimation(RawIds.loading);
        // With INFINITE repeats the animation runs until something stops it; nothing in this class
        // does.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.playAnimation();
    }
}
