package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrevan.sns.R;
import com.ixrevan.sns.core.widget.SNSSubtitle2TextView;

import x5.a_2;
import x5.b_2;

public final class LabeledDividerBinding implements a_2 {
    public final View endDivider;
    public final SNSSubtitle2TextView label;
    public final ConstraintLayout rootView;
    public final View startDivider;

    /**
     * The two plain Views are positional: end divider first, then start divider.
     */
    public LabeledDividerBinding(ConstraintLayout constraintLayout, View view, View view2, SNSSubtitle2TextView sNSSubtitle2TextView) {
        this.rootView = constraintLayout;
        this.endDivider = view;
        this.startDivider = view2;
        this.label = sNSSubtitle2TextView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static LabeledDividerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.sns_layout_labeled_divider, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static LabeledDividerBinding bind(View view) {
        View findChildViewById2;
        // The end divider is checked first. The start divider's id is assigned within the
        // condition so a null there is reported under start_divider.
        int id = R.id.end_divider;
        View findChildViewById = b_2.a(view, id);
        if (findChildViewById != null && (findChildViewById2 = b_2.a(view, (id = R.id.start_divider))) != null) {
            // The label field comes from R.id.text.
            id = R.id.text;
            SNSSubtitle2TextView sNSSubtitle2TextView = (SNSSubtitle2TextView) b_2.a(view, id);
            if (sNSSubtitle2TextView != null) {
                // The root cast throws ClassCastException if the view is not a ConstraintLayout.
                return new LabeledDividerBinding((ConstraintLayout) view, findChildViewById, findChildViewById2, sNSSubtitle2TextView);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
