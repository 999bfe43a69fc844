package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrevan.sns.R;

import x5.a_2;

/**
 * rootView and frame refer to the same FrameLayout, so both fields always point to one object.
 */
public final class ErrorFragmentBinding implements a_2 {
    public final FrameLayout frame;
    public final FrameLayout rootView;

    public ErrorFragmentBinding(FrameLayout frameLayout, FrameLayout frameLayout2) {
        this.rootView = frameLayout;
        this.frame = frameLayout2;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ErrorFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.sns_fragment_error, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * A null view throws NullPointerException naming rootView; a view that is not a FrameLayout
     * throws ClassCastException.
     */
    public static ErrorFragmentBinding bind(View view) {
        if (view != null) {
            FrameLayout frameLayout = (FrameLayout) view;
            return new ErrorFragmentBinding(frameLayout, frameLayout);
        }
        throw new NullPointerException("rootView");
    }
}
