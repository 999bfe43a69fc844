/*
 * A top-of-screen message banner with an icon and text, padded below the status bar. After it is
 * attached, its first layout slides and fades it in. The end of that entrance schedules an
 * automatic fade-out when duration is positive, and the fade-out removes the banner from its
 * parent. dismiss cancels any pending auto-dismiss and either fades out or removes at once.
 * Detaching also clears pending callbacks and re-arms the entrance for a later attach.
 */
package com.dravadex.pro.runtime.widget.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import resources.ColorIds;
import resources.DrawableIds;
import resources.LayoutIds;
import resources.ViewIds;

import app.inset.InsetUtils;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import compat.ColorUtil;

public class LSnackbarLayout extends FrameLayout {

    public long duration;

    public ImageView iconView;
    public TextView messageView;

    public ViewPropertyAnimator showAnimator, hideAnimator;

    public Handler handler = new Handler(Looper.getMainLooper());

    private boolean enteredSinceAttach;

    public LSnackbarLayout(Context context) {
        super(context);
        // The top inset is read once here, so later inset changes do not move the content.
        setPadding(0, InsetUtils.getTopInset(), 0, 0);
        setBackgroundColor(ColorUtil.getColor(getContext(), ColorIds.background));
        LayoutInflater.from(context).inflate(LayoutIds.snackbar, this);

        iconView = findViewById(ViewIds.icon);
        messageView = findViewById(ViewIds.message);
        bringToFront();
    }

    public final void animateIn() {
        // The banner starts shifted up by its height minus the top inset, so only the padded
        // status-bar strip is on screen. For example, height 200 with inset 60 starts at -140 and
        // animates to 0. Math.max stops the offset turning positive when the height is below the
        // inset.
        setTranslationY(-Math.max(0, getHeight() - InsetUtils.getTopInset()));
        setAlpha(0F);

        showAnimator = animate()
                .translationY(0F)
                .alpha(1F)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(240L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        showAnimator = null;
                        // Auto-dismiss is timed from the end of the entrance, not from when the
                        // banner was added.
                        scheduleAutoDismiss();
                    }
                });
        showAnimator.start();
    }

    public final void animateOut() {
        // Only alpha animates on the way out, so the banner fades in place rather than sliding
        // back up.
        hideAnimator = animate()
                .alpha(0F)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(240L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // hideAnimator is cleared only after removal, so dismiss(true) calls made
                        // during the fade are ignored.
                        removeSelf();
                        hideAnimator = null;
                    }
                });
        hideAnimator.start();
    }

    public void dismiss(boolean withAnimation) {
        // Clearing every pending message drops a scheduled auto-dismiss so it cannot start a
        // second fade after this call.
        handler.removeCallbacksAndMessages(null);
        if (withAnimation) {
            // A fade already running is left to finish rather than restarted.
            if (hideAnimator != null) {
                return;
            }
            animateOut();
        } else {
            if (hideAnimator != null) {
                // Immediate removal cancels any running fade first. removeSelf does nothing once
                // the view has no parent, so a repeated removal has no effect.
                hideAnimator.cancel();
            }
            removeSelf();
        }
    }

    public final void scheduleAutoDismiss() {
        if (duration > 0L) {
            // The delayed animateOut is posted to the main-looper handler, which dismiss and
            // detach both clear.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This path calls animateOut directly, bypassing dismiss's hideAnimator check.
                    LSnackbarLayout.this.animateOut();
                }
            }, duration);
        }
    }

    public final void removeSelf() {
        ViewParent parent = getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(LSnackbarLayout.this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        // Resetting the flag lets the entrance run again if the same instance is attached once
        // more.
        enteredSinceAttach = false;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first layout pass after attaching starts the entrance. Its end then schedules the
        // auto-dismiss.
        if (!enteredSinceAttach) {
            enteredSinceAttach = true;
            animateIn();
        }
    }

    public void setStyle(int style) {
        // Style 2 shows the success icon; every other value, including 0 and negatives, falls back
        // to the info icon.
        if (style == 2) {
            iconView.setImageResource(DrawableIds.iconSuccess);
        } else {
            iconView.setImageResource(DrawableIds.iconInfo);
        }
    }

    /**
     * The duration is read only when the entrance ends, so it must be set before then. A value of
     * 0 or less disables auto-dismiss, and the banner stays until dismiss is called.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
