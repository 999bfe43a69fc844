/*
 * Binds the error screen, whose layout R.layout.sns_fragment_error is a single FrameLayout with no
 * required children, so bind only casts the root.
 */
package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrevan.sns.R;

import x5.a_2;

public final class ErrorFragmentBinding implements a_2 {
    public final FrameLayout frame;
    public final FrameLayout rootView;

    public ErrorFragmentBinding(FrameLayout rootView, FrameLayout frame) {
        this.rootView = rootView;
        this.frame = frame;
    }

    @Override
    public FrameLayout getRoot() {
        return this.rootView;
    }

    public static ErrorFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.sns_fragment_error, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static ErrorFragmentBinding bind(View view) {
        if (view != null) {
            FrameLayout rootView = (FrameLayout) view;
            // The root is itself the frame, so rootView and frame refer to the same object and no
            // child lookups are made.
            return new ErrorFragmentBinding(rootView, rootView);
        }
        // A null view is rejected with a NullPointerException carrying the message "rootView".
        throw new NullPointerException("rootView");
    }
}
