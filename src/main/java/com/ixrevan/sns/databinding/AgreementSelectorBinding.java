package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import com.ixrevan.sns.R;
import com.ixrevan.sns.core.widget.SNSCaptionTextView;
import com.ixrevan.sns.core.widget.SNSH2TextView;
import com.ixrevan.sns.core.widget.SNSPrimaryButton;
import com.ixrevan.sns.core.widget.SNSSubtitle2TextView;
import com.ixrevan.sns.core.widget.SNSToolbarView;

import x5.a_2;
import x5.b_2;

/**
 * Holds the views of sns_fragment_agreement_selector, including a nested PoweredByBinding for the
 * sns_powered child. It is built only when all twelve lookups return non-null.
 */
public final class AgreementSelectorBinding implements a_2 {
    public final Barrier barrier;
    public final SNSCaptionTextView footer;
    public final Guideline guidelineEnd;
    public final Guideline guidelineStart;
    public final ImageView icon;
    public final PoweredByBinding powered;
    public final SNSPrimaryButton primaryButton;
    public final RadioGroup radiogroup;
    public final LinearLayout rootView;
    public final NestedScrollView scroller;
    public final SNSSubtitle2TextView subtitle;
    public final SNSH2TextView title;
    public final SNSToolbarView toolbar;

    /**
     * Arguments are positional: the first Guideline is the end guide and the second the start
     * guide, matching the order used in bind.
     */
    public AgreementSelectorBinding(LinearLayout linearLayout, Barrier barrier, SNSCaptionTextView sNSCaptionTextView, Guideline guideline, Guideline guideline2, ImageView imageView, PoweredByBinding poweredByBinding, SNSPrimaryButton sNSPrimaryButton, RadioGroup radioGroup, NestedScrollView nestedScrollView, SNSSubtitle2TextView sNSSubtitle2TextView, SNSH2TextView sNSH2TextView, SNSToolbarView sNSToolbarView) {
        this.rootView = linearLayout;
        this.barrier = barrier;
        this.footer = sNSCaptionTextView;
        this.guidelineEnd = guideline;
        this.guidelineStart = guideline2;
        this.icon = imageView;
        this.powered = poweredByBinding;
        this.primaryButton = sNSPrimaryButton;
        this.radiogroup = radioGroup;
        this.scroller = nestedScrollView;
        this.subtitle = sNSSubtitle2TextView;
        this.title = sNSH2TextView;
        this.toolbar = sNSToolbarView;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    public static AgreementSelectorBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // attachToRoot false makes inflate return this layout's root for bind. Attaching happens
        // only when attachToParent is true, which then needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.sns_fragment_agreement_selector, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static AgreementSelectorBinding bind(View view) {
        View findChildViewById;
        // The barrier field is read from sns_barrier_start. id is reassigned before each lookup so
        // the exception names the first missing view.
        int id = R.id.sns_barrier_start;
        Barrier barrier = (Barrier) b_2.a(view, id);
        if (barrier != null) {
            id = R.id.sns_footer;
            SNSCaptionTextView sNSCaptionTextView = (SNSCaptionTextView) b_2.a(view, id);
            if (sNSCaptionTextView != null) {
                id = R.id.sns_guideline_end;
                Guideline guideline = (Guideline) b_2.a(view, id);
                if (guideline != null) {
                    id = R.id.sns_guideline_start;
                    Guideline guideline2 = (Guideline) b_2.a(view, id);
                    if (guideline2 != null) {
                        id = R.id.sns_icon;
                        ImageView imageView = (ImageView) b_2.a(view, id);
                        // id is set inside the condition so that, if the sns_powered lookup
                        // returns null, the message names it rather than sns_icon.
                        // Short-circuiting means sns_powered is looked up only when the icon is
                        // present.
                        if (imageView != null && (findChildViewById = b_2.a(view, (id = R.id.sns_powered))) != null) {
                            // The nested binding's root is the sns_powered child itself;
                            // PoweredByBinding.bind casts it to SNSCaptionTextView.
                            PoweredByBinding bind = PoweredByBinding.bind(findChildViewById);
                            id = R.id.sns_primary_button;
                            SNSPrimaryButton sNSPrimaryButton = (SNSPrimaryButton) b_2.a(view, id);
                            if (sNSPrimaryButton != null) {
                                id = R.id.sns_radiogroup;
                                RadioGroup radioGroup = (RadioGroup) b_2.a(view, id);
                                if (radioGroup != null) {
                                    id = R.id.sns_scroller;
                                    NestedScrollView nestedScrollView = (NestedScrollView) b_2.a(view, id);
                                    if (nestedScrollView != null) {
                                        id = R.id.sns_subtitle;
                                        SNSSubtitle2TextView sNSSubtitle2TextView = (SNSSubtitle2TextView) b_2.a(view, id);
                                        if (sNSSubtitle2TextView != null) {
                                            id = R.id.sns_title;
                                            SNSH2TextView sNSH2TextView = (SNSH2TextView) b_2.a(view, id);
                                            if (sNSH2TextView != null) {
                                                id = R.id.sns_toolbar;
                                                SNSToolbarView sNSToolbarView = (SNSToolbarView) b_2.a(view, id);
                                                if (sNSToolbarView != null) {
                                                    // The root must be a LinearLayout or the cast throws
                                                    // ClassCastException.
                                                    return new AgreementSelectorBinding((LinearLayout) view, barrier, sNSCaptionTextView, guideline, guideline2, imageView, bind, sNSPrimaryButton, radioGroup, nestedScrollView, sNSSubtitle2TextView, sNSH2TextView, sNSToolbarView);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
