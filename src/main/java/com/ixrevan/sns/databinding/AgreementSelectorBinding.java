/*
 * Gives typed access to the views of the agreement selector screen. inflate builds the layout from
 * R.layout.sns_fragment_agreement_selector, optionally attaches it to a parent, and passes the
 * root to bind. bind checks twelve required children in a fixed order and wraps the sns_powered
 * child in a nested PoweredByBinding. It calls the constructor only when every check passes, and
 * otherwise throws one exception naming the view that failed. Every field is final, so a binding
 * never changes after it is built.
 */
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

public final class AgreementSelectorBinding implements a_2 {
    public final Barrier barrier;
    public final SNSCaptionTextView footer;
    public final Guideline guidelineEnd;
    public final Guideline guidelineStart;
    public final ImageView icon;
    /**
     * Nested binding over the sns_powered child, whose root and caption are that same child view.
     */
    public final PoweredByBinding powered;
    public final SNSPrimaryButton primaryButton;
    public final RadioGroup radiogroup;
    /**
     * The view passed to bind, cast to LinearLayout; a root of any other type makes bind throw
     * ClassCastException.
     */
    public final LinearLayout rootView;
    public final NestedScrollView scroller;
    public final SNSSubtitle2TextView subtitle;
    public final SNSH2TextView title;
    public final SNSToolbarView toolbar;

    /**
     * Stores every reference as given, with no null checks; bind is the path that guarantees each
     * one is non-null.
     */
    public AgreementSelectorBinding(LinearLayout rootView, Barrier barrier, SNSCaptionTextView footer, Guideline guidelineEnd, Guideline guidelineStart, ImageView icon, PoweredByBinding powered, SNSPrimaryButton primaryButton, RadioGroup radiogroup, NestedScrollView scroller, SNSSubtitle2TextView subtitle, SNSH2TextView title, SNSToolbarView toolbar) {
        this.rootView = rootView;
        this.barrier = barrier;
        this.footer = footer;
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.icon = icon;
        this.powered = powered;
        this.primaryButton = primaryButton;
        this.radiogroup = radiogroup;
        this.scroller = scroller;
        this.subtitle = subtitle;
        this.title = title;
        this.toolbar = toolbar;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with attachToRoot false, so the parent only supplies layout params, then adds the
     * root itself when attachToParent is true; viewGroup must be non-null in that case or addView
     * throws NullPointerException.
     */
    public static AgreementSelectorBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.sns_fragment_agreement_selector, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // Binding runs after the optional attachment, so if a view is missing the exception
        // propagates while the root is already added to viewGroup.
        return bind(root);
    }

    public static AgreementSelectorBinding bind(View view) {
        View poweredView;
        // id always holds the identifier of the lookup in progress, so the throw at the end names
        // exactly the view whose check failed.
        int id = R.id.sns_barrier_start;
        Barrier barrier = (Barrier) b_2.a(view, id);
        if (barrier != null) {
            id = R.id.sns_footer;
            SNSCaptionTextView footer = (SNSCaptionTextView) b_2.a(view, id);
            if (footer != null) {
                id = R.id.sns_guideline_end;
                Guideline guidelineEnd = (Guideline) b_2.a(view, id);
                if (guidelineEnd != null) {
                    id = R.id.sns_guideline_start;
                    Guideline guidelineStart = (Guideline) b_2.a(view, id);
                    if (guidelineStart != null) {
                        id = R.id.sns_icon;
                        ImageView icon = (ImageView) b_2.a(view, id);
                        // The && short-circuits: if icon is null, id stays R.id.sns_icon and the
                        // error names the icon, because the assignment to R.id.sns_powered inside
                        // the call only runs once icon has passed.
                        if (icon != null && (poweredView = b_2.a(view, (id = R.id.sns_powered))) != null) {
                            // PoweredByBinding.bind casts this child to SNSCaptionTextView, so a
                            // powered view of another type fails here with ClassCastException.
                            PoweredByBinding powered = PoweredByBinding.bind(poweredView);
                            id = R.id.sns_primary_button;
                            SNSPrimaryButton primaryButton = (SNSPrimaryButton) b_2.a(view, id);
                            if (primaryButton != null) {
                                id = R.id.sns_radiogroup;
                                RadioGroup radiogroup = (RadioGroup) b_2.a(view, id);
                                if (radiogroup != null) {
                                    id = R.id.sns_scroller;
                                    NestedScrollView scroller = (NestedScrollView) b_2.a(view, id);
                                    if (scroller != null) {
                                        id = R.id.sns_subtitle;
                                        SNSSubtitle2TextView subtitle = (SNSSubtitle2TextView) b_2.a(view, id);
                                        if (subtitle != null) {
                                            id = R.id.sns_title;
                                            SNSH2TextView title = (SNSH2TextView) b_2.a(view, id);
                                            if (title != null) {
                                                id = R.id.sns_toolbar;
                                                SNSToolbarView toolbar = (SNSToolbarView) b_2.a(view, id);
                                                if (toolbar != null) {
                                                    // Reached only when all twelve checks returned
                                                    // non-null values.
                                                    return new AgreementSelectorBinding((LinearLayout) view, barrier, footer, guidelineEnd, guidelineStart, icon, powered, primaryButton, radiogroup, scroller, subtitle, title, toolbar);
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
        // Every failed check falls through to this single throw. For example, if barrier and
        // footer resolve but guidelineEnd does not, id is R.id.sns_guideline_end and the message
        // is "Missing required view with ID: " followed by that resource's full name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
