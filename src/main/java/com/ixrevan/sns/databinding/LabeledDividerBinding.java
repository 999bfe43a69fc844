/*
 * Binds a divider layout made of two plain Views on either side of a subtitle-styled label, under
 * a ConstraintLayout root. bind requires all three children and fails with the id of the first one
 * missing.
 */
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
     * The constructor takes endDivider before startDivider, matching the order in which bind
     * checks them.
     */
    public LabeledDividerBinding(ConstraintLayout rootView, View endDivider, View startDivider, SNSSubtitle2TextView label) {
        this.rootView = rootView;
        this.endDivider = endDivider;
        this.startDivider = startDivider;
        this.label = label;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    public static LabeledDividerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.sns_layout_labeled_divider, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static LabeledDividerBinding bind(View view) {
        View startDivider;
        int id = R.id.end_divider;
        View endDivider = b_2.a(view, id);
        // The && short-circuits, so if endDivider is null id remains R.id.end_divider, and id
        // becomes R.id.start_divider only when the first check passed.
        if (endDivider != null && (startDivider = b_2.a(view, (id = R.id.start_divider))) != null) {
            // The label field is looked up under R.id.text, not an id named after the field.
            id = R.id.text;
            SNSSubtitle2TextView label = (SNSSubtitle2TextView) b_2.a(view, id);
            if (label != null) {
                return new LabeledDividerBinding((ConstraintLayout) view, endDivider, startDivider, label);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
