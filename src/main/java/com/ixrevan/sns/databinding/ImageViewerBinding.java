/*
 * Gives typed access to the image viewer layout R.layout.sns_layout_image_viewer under a
 * ConstraintLayout root. It holds a zoomable image view, a ViewPager2, two rotate buttons and a
 * toolbar. inflate creates and optionally attaches the layout and then calls bind. bind checks
 * those five children in order and throws with the first missing id if any is absent.
 */
package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.ixrevan.sns.R;
import com.ixrevan.sns.core.widget.SNSImageButton;
import com.ixrevan.sns.core.widget.SNSRotationZoomableImageView;
import com.ixrevan.sns.core.widget.SNSToolbarView;

import x5.a_2;
import x5.b_2;

public final class ImageViewerBinding implements a_2 {
    /**
     * The view passed to bind, cast to ConstraintLayout; a root of another type throws
     * ClassCastException.
     */
    public final ConstraintLayout rootView;
    public final SNSRotationZoomableImageView sns_image_view;
    public final ViewPager2 sns_pager;
    public final SNSImageButton sns_rotate_ccw;
    public final SNSImageButton sns_rotate_cw;
    public final SNSToolbarView sns_toolbar;

    public ImageViewerBinding(ConstraintLayout rootView, SNSRotationZoomableImageView snsImageView, ViewPager2 snsPager, SNSImageButton snsRotateCcw, SNSImageButton snsRotateCw, SNSToolbarView snsToolbar) {
        this.rootView = rootView;
        this.sns_image_view = snsImageView;
        this.sns_pager = snsPager;
        this.sns_rotate_ccw = snsRotateCcw;
        this.sns_rotate_cw = snsRotateCw;
        this.sns_toolbar = snsToolbar;
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates without attaching and then adds the root itself when attachToParent is true, so
     * viewGroup must be non-null in that case; a later bind failure leaves the root attached.
     */
    public static ImageViewerBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View root = layoutInflater.inflate(R.layout.sns_layout_image_viewer, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(root);
        }
        return bind(root);
    }

    public static ImageViewerBinding bind(View view) {
        // id is updated before each lookup so the shared throw names the view that failed.
        int id = R.id.sns_image_view;
        SNSRotationZoomableImageView snsImageView = (SNSRotationZoomableImageView) b_2.a(view, id);
        if (snsImageView != null) {
            id = R.id.sns_pager;
            ViewPager2 snsPager = (ViewPager2) b_2.a(view, id);
            if (snsPager != null) {
                id = R.id.sns_rotate_ccw;
                SNSImageButton snsRotateCcw = (SNSImageButton) b_2.a(view, id);
                if (snsRotateCcw != null) {
                    id = R.id.sns_rotate_cw;
                    SNSImageButton snsRotateCw = (SNSImageButton) b_2.a(view, id);
                    if (snsRotateCw != null) {
                        id = R.id.sns_toolbar;
                        SNSToolbarView snsToolbar = (SNSToolbarView) b_2.a(view, id);
                        if (snsToolbar != null) {
                            // Reached only once all five children are non-null.
                            return new ImageViewerBinding((ConstraintLayout) view, snsImageView, snsPager, snsRotateCcw, snsRotateCw, snsToolbar);
                        }
                    }
                }
            }
        }
        // For example, if the image view and pager resolve but the counter-clockwise button does
        // not, id is R.id.sns_rotate_ccw and the message ends with its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
