package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;

import com.ixrevan.sns.R;
import com.ixrevan.sns.core.widget.SNSBackgroundConstraintLayout;
import com.ixrevan.sns.core.widget.SNSCaptionTextView;
import com.ixrevan.sns.core.widget.SNSCountrySelectorView;
import com.ixrevan.sns.core.widget.SNSH2TextView;
import com.ixrevan.sns.core.widget.SNSSubtitle2TextView;
import com.ixrevan.sns.core.widget.SNSToolbarView;

import x5.a_2;
import x5.b_2;

/**
 * Holds the views of sns_fragment_document_selector. bind builds it only when all ten child
 * lookups return non-null, so no field is null afterwards.
 */
public final class DocumentSelectorBinding implements a_2 {
    public final FragmentContainerView container;
    public final SNSCountrySelectorView countrySelector;
    public final SNSH2TextView countryTitle;
    public final SNSSubtitle2TextView documentsEmpty;
    public final SNSH2TextView documentsTitle;
    public final SNSCaptionTextView footer;
    public final Guideline guidelineEnd;
    public final Guideline guidelineStart;
    public final LinearLayout list;
    public final SNSBackgroundConstraintLayout rootView;
    public final SNSToolbarView toolbar;

    /**
     * Two SNSH2TextView parameters share a type, so order alone decides which is countryTitle
     * (first) and which is documentsTitle (second). Likewise, the first Guideline is the end
     * guide.
     */
    public DocumentSelectorBinding(SNSBackgroundConstraintLayout sNSBackgroundConstraintLayout, FragmentContainerView fragmentContainerView, SNSCountrySelectorView sNSCountrySelectorView, SNSH2TextView sNSH2TextView, SNSSubtitle2TextView sNSSubtitle2TextView, SNSH2TextView sNSH2TextView2, SNSCaptionTextView sNSCaptionTextView, Guideline guideline, Guideline guideline2, LinearLayout linearLayout, SNSToolbarView sNSToolbarView) {
        this.rootView = sNSBackgroundConstraintLayout;
        this.container = fragmentContainerView;
        this.countrySelector = sNSCountrySelectorView;
        this.countryTitle = sNSH2TextView;
        this.documentsEmpty = sNSSubtitle2TextView;
        this.documentsTitle = sNSH2TextView2;
        this.footer = sNSCaptionTextView;
        this.guidelineEnd = guideline;
        this.guidelineStart = guideline2;
        this.list = linearLayout;
        this.toolbar = sNSToolbarView;
    }

    @Override
    public SNSBackgroundConstraintLayout getRoot() {
        return this.rootView;
    }

    public static DocumentSelectorBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // false makes inflate return this layout's root for bind. A true attachToParent then adds
        // it and requires a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.sns_fragment_document_selector, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static DocumentSelectorBinding bind(View view) {
        // id is reassigned before each lookup so that the exception names the first view that came
        // back null.
        int id = R.id.sns_container;
        FragmentContainerView fragmentContainerView = (FragmentContainerView) b_2.a(view, id);
        if (fragmentContainerView != null) {
            id = R.id.sns_country_selector;
            SNSCountrySelectorView sNSCountrySelectorView = (SNSCountrySelectorView) b_2.a(view, id);
            if (sNSCountrySelectorView != null) {
                id = R.id.sns_country_title;
                SNSH2TextView sNSH2TextView = (SNSH2TextView) b_2.a(view, id);
                if (sNSH2TextView != null) {
                    id = R.id.sns_documents_empty;
                    SNSSubtitle2TextView sNSSubtitle2TextView = (SNSSubtitle2TextView) b_2.a(view, id);
                    if (sNSSubtitle2TextView != null) {
                        id = R.id.sns_documents_title;
                        SNSH2TextView sNSH2TextView2 = (SNSH2TextView) b_2.a(view, id);
                        if (sNSH2TextView2 != null) {
                            id = R.id.sns_footer;
                            SNSCaptionTextView sNSCaptionTextView = (SNSCaptionTextView) b_2.a(view, id);
                            if (sNSCaptionTextView != null) {
                                id = R.id.sns_guideline_end;
                                Guideline guideline = (Guideline) b_2.a(view, id);
                                if (guideline != null) {
                                    id = R.id.sns_guideline_start;
                                    Guideline guideline2 = (Guideline) b_2.a(view, id);
                                    if (guideline2 != null) {
                                        id = R.id.sns_list;
                                        LinearLayout linearLayout = (LinearLayout) b_2.a(view, id);
                                        if (linearLayout != null) {
                                            id = R.id.sns_toolbar;
                                            SNSToolbarView sNSToolbarView = (SNSToolbarView) b_2.a(view, id);
                                            if (sNSToolbarView != null) {
                                                // The root is cast to SNSBackgroundConstraintLayout;
                                                // any other type throws ClassCastException.
                                                return new DocumentSelectorBinding((SNSBackgroundConstraintLayout) view, fragmentContainerView, sNSCountrySelectorView, sNSH2TextView, sNSSubtitle2TextView, sNSH2TextView2, sNSCaptionTextView, guideline, guideline2, linearLayout, sNSToolbarView);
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
        // Reached on any null lookup; getResourceName turns the id into its resource name for the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
