/*
 * Gives typed access to the views of the finish result screen built from
 * R.layout.sns_finish_result_fragment. inflate creates the layout, attaches it if asked and passes
 * the root to bind. bind checks seven required children: three guidelines, an icon, a subtitle, a
 * title and a toolbar. Unlike the other bindings, the fields are named in snake case after their
 * resource ids. A missing child stops binding with an exception naming that id.
 */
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

public final class FinishResultFragmentBinding implements a_2 {
    /**
     * The view passed to bind, cast to SNSBackgroundConstraintLayout; any other root type causes
     * ClassCastException.
     */
    public final SNSBackgroundConstraintLayout rootView;
    public final Guideline sns_guideline_center;
    public final Guideline sns_guideline_end;
    public final Guideline sns_guideline_start;
    public final SNSImageView sns_icon;
    public final SNSSubtitle2TextView sns_subtitle;
    public final SNSH2TextView sns_title;
    public final SNSToolbarView sns_toolbar;

    /**
     * Parameters arrive in camel case and are stored in the snake-case fields in the same order;
     * no null checks are done here.
     */
    public FinishResultFragmentBinding(SNSBackgroundConstraintLayout rootView, Guideline snsGuidelineCenter, Guideline snsGuidelineEnd, Guideline snsGuidelineStart, SNSImageView snsIcon, SNSSubtitle2TextView snsSubtitle, SNSH2TextView snsTitle, SNSToolbarView snsToolbar) {
        this.rootView = rootView;
        this.sns_guideline_center = snsGuidelineCenter;
        this.sns_guideline_end = snsGuidelineEnd;
        this.sns_guideline_start = snsGuidelineStart;
        this.sns_icon = snsIcon;
        this.sns_subtitle = snsSubtitle;
        this.sns_title = snsTitle;
        this.sns_toolbar = snsToolbar;
    }

    @Override
    public SNSBackgroundConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflation does not attach; when attachToParent is true the root is added manually, and
     * viewGroup must then be non-null.
     */
    public static FinishResultFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.sns_finish_result_fragment, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // Attachment happens first, so a bind failure leaves the root inside viewGroup.
        return bind(root);
    }

    public static FinishResultFragmentBinding bind(View view) {
        // id tracks the current lookup so the final throw can report which resource was missing.
        int id = R.id.sns_guideline_center;
        Guideline snsGuidelineCenter = (Guideline) b_2.a(view, id);
        if (snsGuidelineCenter != null) {
            id = R.id.sns_guideline_end;
            Guideline snsGuidelineEnd = (Guideline) b_2.a(view, id);
            if (snsGuidelineEnd != null) {
                id = R.id.sns_guideline_start;
                Guideline snsGuidelineStart = (Guideline) b_2.a(view, id);
                if (snsGuidelineStart != null) {
                    id = R.id.sns_icon;
                    SNSImageView snsIcon = (SNSImageView) b_2.a(view, id);
                    if (snsIcon != null) {
                        id = R.id.sns_subtitle;
                        SNSSubtitle2TextView snsSubtitle = (SNSSubtitle2TextView) b_2.a(view, id);
                        if (snsSubtitle != null) {
                            id = R.id.sns_title;
                            SNSH2TextView snsTitle = (SNSH2TextView) b_2.a(view, id);
                            if (snsTitle != null) {
                                id = R.id.sns_toolbar;
                                SNSToolbarView snsToolbar = (SNSToolbarView) b_2.a(view, id);
                                if (snsToolbar != null) {
                                    // Reached only when all seven checks succeed.
                                    return new FinishResultFragmentBinding((SNSBackgroundConstraintLayout) view, snsGuidelineCenter, snsGuidelineEnd, snsGuidelineStart, snsIcon, snsSubtitle, snsTitle, snsToolbar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // All failed checks end here. For example, if the three guidelines resolve but the icon
        // does not, id is R.id.sns_icon and the message is the prefix plus that resource's full
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
