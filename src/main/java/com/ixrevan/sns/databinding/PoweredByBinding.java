/*
 * Wraps a single SNSCaptionTextView that is both root and caption; it has no inflate and is built
 * through bind from the sns_powered child in AgreementSelectorBinding.
 */
package com.ixrevan.sns.databinding;

import android.view.View;

import com.ixrevan.sns.core.widget.SNSCaptionTextView;

import x5.a_2;

public final class PoweredByBinding implements a_2 {
    public final SNSCaptionTextView caption;
    public final SNSCaptionTextView rootView;

    public PoweredByBinding(SNSCaptionTextView rootView, SNSCaptionTextView caption) {
        this.rootView = rootView;
        this.caption = caption;
    }

    @Override
    public SNSCaptionTextView getRoot() {
        return this.rootView;
    }

    public static PoweredByBinding bind(View view) {
        if (view != null) {
            SNSCaptionTextView rootView = (SNSCaptionTextView) view;
            // rootView and caption are the same object; a non-null view of another type fails this
            // cast with ClassCastException.
            return new PoweredByBinding(rootView, rootView);
        }
        throw new NullPointerException("rootView");
    }
}
