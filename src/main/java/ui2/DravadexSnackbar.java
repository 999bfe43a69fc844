/*
 * Shows one in-app banner at a time at the top of an activity's or dialog's content FrameLayout.
 * Builder resolves the context and container, error or info sets style 2 or 1 with the message,
 * and the work is handed to showInternal on the main thread. showInternal dismisses the banner
 * tracked in currentSnackbar before adding the new view. The static helpers build from the resumed
 * activity, and only error calls are throttled, using counters shared by every Builder.
 */
package ui2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.StringRes;

import com.dravadex.pro.runtime.app.DravadexActivity;

import logging.AppLog;

import com.dravadex.pro.runtime.widget.snackbar.LSnackbarLayout;

import ui.ActivityTracker;

import java.lang.ref.WeakReference;

/**
 * Snackbar 提示，显示新的提示前会先关闭当前的提示
 */
public class DravadexSnackbar {

    /**
     * Bound to the main looper so that builders used from background threads can post the show
     * step there.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the latest banner, weakly, so it can be dismissed before the next one without
     * keeping its view alive.
     */
    public static WeakReference<LSnackbarLayout> currentSnackbar;

    public static Handler getHandler() {
        return handler;
    }

    public static boolean isOnMainThread() {
        return isMainLooperThread();
    }

    public static void show(Builder builder) {
        showInternal(builder);
    }

    /**
     * Clears the reference after dismissing so that a second call does nothing.
     */
    public static void dismiss() {
        if (currentSnackbar != null && currentSnackbar.get() != null) {
            LSnackbarLayout snackbarView = currentSnackbar.get();
            if (snackbarView != null) {
                snackbarView.dismiss(false);
            }
            currentSnackbar = null;
        }
    }

    /**
     * The no-argument Builder binds to the currently resumed activity. If there is none, or it is
     * not a live DravadexActivity, nothing is shown.
     */
    public static void showErrorResId(@StringRes int resId) {
        Builder builder = new Builder();
        // The string is resolved only when the builder found a live DravadexActivity.
        builder.errorWithResId(resId);
    }

    public static void showError(String msg) {
        Builder builder = new Builder();
        builder.error(msg);
    }


    public static class Builder {
        public Context context;
        public FrameLayout container;
        public String message;
        public int style;

        /**
         * These are static, so all builders share one throttle window, and only error() updates
         * it.
         */
        public static long lastShownTime = 0;
        public static int repeatCount = 0;

        public Builder(Activity activity) {
            // Only a DravadexActivity that is not finishing or destroyed provides a container.
            // Otherwise context and container stay null, and showInternal does nothing.
            if (activity != null && activity instanceof DravadexActivity && !activity.isFinishing() && !activity.isDestroyed()) {
                this.context = activity;
                this.container = ((DravadexActivity) activity).getFitWindowLayout();
            } else {
                this.container = null;
            }
        }
        public Builder(){
            this(ActivityTracker.getInstance().getResumedActivity());
        }

        /**
         * Unlike the activity constructor, this one does not check the dialog's state; the
         * container comes from walking up from the window's content view.
         */
        public Builder(Dialog dialog) {
            this.context = dialog.getContext();
            this.container = findContentLayout(dialog.getWindow().getDecorView().findViewById(android.R.id.content));
        }


        public void errorWithResId(@StringRes int resId) {
            if (this.context != null) {
                error(this.context.getResources().getString(resId));
            }
        }


        public void error(String message) {
            // Checked before anything else, so a builder with no container still advances the
            // throttle counters.
            if (isThrottled()){
                return;
            }
            this.style = 2;
            this.message = message;
            showOnMainThread();
        }

        // 2 秒内频繁调用时跳过本次显示
        public final boolean isThrottled() {
            // Example with calls 0.5 s apart: call 1 resets the count to 0, calls 2 to 4 raise it
            // to 1, 2 and 3, and call 5 sees a count above 2 and is skipped. The skip resets the
            // count but leaves lastShownTime unchanged.
            if (System.currentTimeMillis() - lastShownTime < 2000 && repeatCount > 2) {
                repeatCount = 0;
                return true;
            } else if (System.currentTimeMillis() - lastShownTime < 2000) {
                repeatCount++;
            } else {
                repeatCount = 0;
            }
            lastShownTime = System.currentTimeMillis();
            return false;
        }

        /**
         * Returns the first FrameLayout with the content id found while climbing parents.
         * Otherwise it returns the last FrameLayout passed, which is the outermost one, or null if
         * there is none.
         */
        public final FrameLayout findContentLayout(View view) {
            FrameLayout fallback = null;
            do {
                if (view instanceof FrameLayout) {
                    if (view.getId() == android.R.id.content) {
                        return (FrameLayout) view;
                    } else {
                        fallback = (FrameLayout) view;
                    }
                }
                if (view != null) {
                    ViewParent parent = view.getParent();
                    view = parent instanceof View ? (View) parent : null;
                }
            } while (view != null);
            return fallback;
        }

        public final void showNow() {
            DravadexSnackbar.show(this);
        }

        /**
         * Posting defers the show, so the builder's fields are read only when the runnable runs.
         */
        public final void showOnMainThread() {
            if (DravadexSnackbar.isOnMainThread()) {
                DravadexSnackbar.show(this);
            } else {
                DravadexSnackbar.getHandler().post(this::showNow);
            }
        }

        public void infoWithResId(@StringRes int resId) {
            if (this.context != null) {
                info(this.context.getString(resId));
            }
        }

        /**
         * Info messages skip the throttle.
         */
        public void info(String message) {
            this.style = 1;
            this.message = message;
            showOnMainThread();
        }


    }

    public static boolean isMainLooperThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Nothing happens without both a context and a container, which covers activities that were
     * finishing, destroyed or not a DravadexActivity.
     */
    public static void showInternal(Builder builder) {
        Context context = builder.context;
        FrameLayout container = builder.container;
        if (context != null && container != null) {
            String message = builder.message;
            int style = builder.style;
            // The old banner goes first, so at most one banner tracked here is on screen.
            DravadexSnackbar.dismiss();

            try {
                LSnackbarLayout snackbarView = new LSnackbarLayout(context);
                snackbarView.setStyle(style);
                snackbarView.setMessage(message);
                snackbarView.setDuration(0);
                // Added as a full-width, wrap-height child pinned to the top of the container.
                container.addView(snackbarView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                currentSnackbar = new WeakReference<>(snackbarView);
            } catch (Exception e) {
                // On failure the error is logged and currentSnackbar stays null, because dismiss
                // already cleared it.
                AppLog.withTag("DravadexSnackbar").error(e);
            }

        }
    }

    public static Builder forActivity(Activity activity) {
        return new Builder(activity);
    }

    public static Builder forDialog(Dialog dialog) {
        return new Builder(dialog);
    }


    public static void showInfoResId(@StringRes int resId) {
        Builder builder = new Builder();
        builder.infoWithResId(resId);
    }

    public static void showInfo(String msg) {
        Builder builder = new Builder();
        builder.info(msg);
    }
}
