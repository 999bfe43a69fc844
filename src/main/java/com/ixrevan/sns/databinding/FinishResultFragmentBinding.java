package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.Guideline;

import com.ixrevan.sns.R;
import com.ixrevan.sns.core.widget.SNSBackgroundConstraintLayout;
import com.ixrevan.sns.core.widget.SNSH2TextView;
import com.ixrevan.sns.core.widget.SNSImageView;
import com.ixrevan.sns.core.widget.SNSSubtitle2TextView;
import com.ixrevan.sns.core.widget.SNSToolbarView;

import x5.a_2;
import x5.b_2;

/**
 * Holds the views of sns_finish_result_fragment. bind constructs it only after every lookup
 * returns non-null, so no field is null afterwards.
 */
public final class FinishResultFragmentBinding implements a_2 {
    public final SNSBackgroundConstraintLayout rootView;
    public final Guideline sns_guideline_center;
    public final Guideline sns_guideline_end;
    public final Guideline sns_guideline_start;
    public final SNSImageView sns_icon;
    public final SNSSubtitle2TextView sns_subtitle;
    public final SNSH2TextView sns_title;
    public final SNSToolbarView sns_toolbar;

    /**
     * Arguments are positional. The three Guidelines go center, end, start, so swapping two would
     * silently bind the wrong guide.
     */
    public FinishResultFragmentBinding(SNSBackgroundConstraintLayout sNSBackgroundConstraintLayout, Guideline guideline, Guideline guideline2, Guideline guideline3, SNSImageView sNSImageView, SNSSubtitle2TextView sNSSubtitle2TextView, SNSH2TextView sNSH2TextView, SNSToolbarView sNSToolbarView) {
        this.rootView = sNSBackgroundConstraintLayout;
        this.sns_guideline_center = guideline;
        this.sns_guideline_end = guideline2;
        this.sns_guideline_start = guideline3;
        this.sns_icon = sNSImageView;
        this.sns_subtitle = sNSSubtitle2TextView;
        this.sns_title = sNSH2TextView;
        this.sns_toolbar = sNSToolbarView;
    }

    @Override
    public SNSBackgroundConstraintLayout getRoot() {
        return this.rootView;
    }

    public static FinishResultFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot is false so the inflater returns this layout's own root, which bind casts.
        // Attaching is done separately below. A true attachToParent with a null viewGroup fails on
        // addView.
        View inflate = layoutInflater.inflate(R.layout.sns_finish_result_fragment, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static FinishResultFragmentBinding bind(View view) {
        // id is reassigned before each lookup so that, when one returns null, the exception below
        // names the first missing view.
        int id = R.id.sns_guideline_center;
        Guideline guideline = (Guideline) b_2.a(view, id);
        if (guideline != null) {
            id = R.id.sns_guideline_end;
            Guideline guideline2 = (Guideline) b_2.a(view, id);
            if (guideline2 != null) {
                id = R.id.sns_guideline_start;
                Guideline guideline3 = (Guideline) b_2.a(view, id);
                if (guideline3 != null) {
                    id = R.id.sns_icon;
                    SNSImageView sNSImageView = (SNSImageView) b_2.a(view, id);
                    if (sNSImageView != null) {
                        id = R.id.sns_subtitle;
                        SNSSubtitle2TextView sNSSubtitle2TextView = (SNSSubtitle2TextView) b_2.a(view, id);
                        if (sNSSubtitle2TextView != null) {
                            id = R.id.sns_title;
                            SNSH2TextView sNSH2TextView = (SNSH2TextView) b_2.a(view, id);
                            if (sNSH2TextView != null) {
                                id = R.id.sns_toolbar;
                                SNSToolbarView sNSToolbarView = (SNSToolbarView) b_2.a(view, id);
                                if (sNSToolbarView != null) {
                                    // The root cast throws ClassCastException if the view is not
                                    // an SNSBackgroundConstraintLayout.
                                    return new FinishResultFragmentBinding((SNSBackgroundConstraintLayout) view, guideline, guideline2, guideline3, sNSImageView, sNSSubtitle2TextView, sNSH2TextView, sNSToolbarView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only on a null lookup; id then holds that view's resource id.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
