/*
 * Gives typed access to the views of the document selector screen, whose root is an
 * SNSBackgroundConstraintLayout. inflate builds R.layout.sns_fragment_document_selector, attaches
 * it to the parent if asked, and hands the root to bind. bind checks ten required children one
 * after another and builds the binding only when every one is present. Otherwise it throws a
 * NullPointerException whose message carries the resource name of the first missing view. There
 * are no optional views: a layout lacking any of the ten cannot be bound.
 */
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
    /**
     * The view passed to bind, cast to SNSBackgroundConstraintLayout; a root of another type
     * raises ClassCastException in bind.
     */
    public final SNSBackgroundConstraintLayout rootView;
    public final SNSToolbarView toolbar;

    /**
     * Assigns the references without validation; only bind checks that each is non-null before
     * calling this.
     */
    public DocumentSelectorBinding(SNSBackgroundConstraintLayout rootView, FragmentContainerView container, SNSCountrySelectorView countrySelector, SNSH2TextView countryTitle, SNSSubtitle2TextView documentsEmpty, SNSH2TextView documentsTitle, SNSCaptionTextView footer, Guideline guidelineEnd, Guideline guidelineStart, LinearLayout list, SNSToolbarView toolbar) {
        this.rootView = rootView;
        this.container = container;
        this.countrySelector = countrySelector;
        this.countryTitle = countryTitle;
        this.documentsEmpty = documentsEmpty;
        this.documentsTitle = documentsTitle;
        this.footer = footer;
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.list = list;
        this.toolbar = toolbar;
    }

    @Override
    public SNSBackgroundConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * The parent is used only for layout params during inflation; the root is added by hand
     * afterwards when attachToParent is true, which requires a non-null viewGroup.
     */
    public static DocumentSelectorBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.sns_fragment_document_selector, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        // If bind throws here, the root stays attached to viewGroup because addView already ran.
        return bind(root);
    }

    public static DocumentSelectorBinding bind(View view) {
        // id is reassigned just before each lookup, so at the throw it identifies the check that
        // failed.
        int id = R.id.sns_container;
        FragmentContainerView container = (FragmentContainerView) b_2.a(view, id);
        if (container != null) {
            id = R.id.sns_country_selector;
            SNSCountrySelectorView countrySelector = (SNSCountrySelectorView) b_2.a(view, id);
            if (countrySelector != null) {
                id = R.id.sns_country_title;
                SNSH2TextView countryTitle = (SNSH2TextView) b_2.a(view, id);
                if (countryTitle != null) {
                    id = R.id.sns_documents_empty;
                    SNSSubtitle2TextView documentsEmpty = (SNSSubtitle2TextView) b_2.a(view, id);
                    if (documentsEmpty != null) {
                        id = R.id.sns_documents_title;
                        SNSH2TextView documentsTitle = (SNSH2TextView) b_2.a(view, id);
                        if (documentsTitle != null) {
                            id = R.id.sns_footer;
                            SNSCaptionTextView footer = (SNSCaptionTextView) b_2.a(view, id);
                            if (footer != null) {
                                id = R.id.sns_guideline_end;
                                Guideline guidelineEnd = (Guideline) b_2.a(view, id);
                                if (guidelineEnd != null) {
                                    id = R.id.sns_guideline_start;
                                    Guideline guidelineStart = (Guideline) b_2.a(view, id);
                                    if (guidelineStart != null) {
                                        id = R.id.sns_list;
                                        LinearLayout list = (LinearLayout) b_2.a(view, id);
                                        if (list != null) {
                                            id = R.id.sns_toolbar;
                                            SNSToolbarView toolbar = (SNSToolbarView) b_2.a(view, id);
                                            if (toolbar != null) {
                                                // Reached only after all ten checks pass; the order
                                                // of arguments here is the constructor's order, not
                                                // the order of the checks.
                                                return new DocumentSelectorBinding((SNSBackgroundConstraintLayout) view, container, countrySelector, countryTitle, documentsEmpty, documentsTitle, footer, guidelineEnd, guidelineStart, list, toolbar);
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
        // Shared failure path for every nested check. For instance, if the first five views
        // resolve but the footer does not, id is R.id.sns_footer and the message ends with that
        // id's full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
