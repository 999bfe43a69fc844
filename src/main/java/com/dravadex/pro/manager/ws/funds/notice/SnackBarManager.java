/*
 * Shows stacked notices at the top of the screen and keeps the visible ones in a static queue,
 * oldest first. show() checks the text and picks a live registered dialog or else the resumed
 * activity. The builder's configure() maps the status string and moves to the main thread before
 * showSnackBar runs. showSnackBar trims the queue, shows the new card in front, copies its
 * measured height onto the older cards and appends the holder. Each holder's dismiss callback
 * removes it from the queue and restacks the rest.
 */
package com.dravadex.pro.manager.ws.funds.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.dravadex.pro.runtime.app.DravadexActivity;

import logging.AppLog;

import ui.ActivityTracker;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SnackBarManager {

    public final static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Oldest holder first, newest last. The copy-on-write list lets the posted relayout loops
     * iterate while dismiss callbacks remove entries.
     */
    public final static List<SnackBarHolder> queue = new CopyOnWriteArrayList<>();

    /**
     * Held weakly so a registered dialog can still be garbage-collected; show() falls back to the
     * activity once get() returns null.
     */
    public static WeakReference<Dialog> dialogRef;

    public static class SnackBarBuilder {

        public Context context;
        public FrameLayout container;

        public String title;                       //标题
        public String message;                     //标题下面的细则
        public String symbol;                      //symbol
        public int status;
        public long durationMillis = 3500L;
        public long delayMillis = 0L;
        public int flag = 0;

        /**
         * Targets whichever activity the tracker reports as resumed; if there is none, or it does
         * not qualify, the builder stays unusable.
         */
        public SnackBarBuilder() {
            this(ActivityTracker.getInstance().getResumedActivity());
        }

        /**
         * Only a DravadexActivity that is not finishing or destroyed gets a context and container.
         * Otherwise both stay null and showSnackBar drops the request.
         */
        public SnackBarBuilder(Activity activity) {
            if (activity instanceof DravadexActivity && !activity.isFinishing() && !activity.isDestroyed()) {
                context = activity;
                container = ((DravadexActivity) activity).getFitWindowLayout();
            }
        }

        /**
         * Searches for the container starting from the dialog's content view, so the notice
         * appears inside the dialog window; the dialog must already have a window.
         */
        public SnackBarBuilder(Dialog dialog) {
            context = dialog.getContext();
            View decorView = dialog.getWindow().getDecorView();
            container = findContainer(decorView.findViewById(android.R.id.content));
        }

        /**
         * Walks up the parent chain from the given view. It returns the first FrameLayout whose id
         * is android.R.id.content; otherwise it returns the outermost FrameLayout it passed, or
         * null when there is none or the start view is null.
         */
        public final FrameLayout findContainer(View decorView) {
            View parent = decorView;
            FrameLayout frameLayout = null;
            do {
                if (parent instanceof FrameLayout) {
                    int id = parent.getId();
                    if (id == android.R.id.content) {
                        return (FrameLayout) parent;
                    } else {
                        frameLayout = (FrameLayout) parent;
                    }
                }
                if (parent != null) {
                    ViewParent parentParent = parent.getParent();
                    parent = (parentParent instanceof View) ? (View) parentParent : null;
                }
            } while (parent != null);
            return frameLayout;
        }

        /**
         * showSnackBar touches views, so a call from another thread is posted to the main looper
         * instead of running inline.
         */
        public final void showOnMainThread() {
            if (SnackBarManager.isMainThread()) {
                showInManager();
            } else {
                SnackBarManager.getMainHandler().post(() -> showInManager());
            }
        }

        public final void showInManager() {
            SnackBarManager.showBuilder(this);
        }

        /**
         * Status strings map case-insensitively: "reject" gives 2, "cancel" gives 3, and empty,
         * null or anything else gives 1. These values match the icon choices in
         * TSnackBarLayout.setStyle, and the notice is shown immediately afterwards.
         */
        public void configure(String title, String message, String symbol,long durationMillis,String status) {
            if (TextUtils.isEmpty(status)) {
                this.status = 1;
            } else {
                if (status.equalsIgnoreCase("reject")) {
                    this.status = 2;
                } else if (status.equalsIgnoreCase("cancel")) {
                    this.status = 3;
                } else {
                    this.status = 1;
                }
            }
            this.title = title;
            this.message = message;
            this.symbol = symbol;
            this.durationMillis = durationMillis;
            showOnMainThread();
        }
    }


    public static void updateLayout() {
        relayoutAll();
    }

    /**
     * Does nothing on an empty queue. Otherwise it resets the newest card's height parameter to
     * wrap content. After the next layout pass, it copies that card's measured height onto every
     * card and renumbers positions from the end: with three cards, index 0 gets 2 and index 2 gets
     * 0.
     */
    public static void relayoutAll() {
        if (queue.isEmpty()) {
            return;
        }
        View layout = queue.get(queue.size() - 1).getLayout();
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.post(new Runnable() {
            @Override
            public void run() {
                int preferredHeight = layout.getMeasuredHeight();
                for (int i = 0; i < queue.size(); i++) {
                    SnackBarHolder holder = queue.get(i);
                    TSnackBarLayout view = (TSnackBarLayout) holder.getLayout();
                    if (view != null) {
                        holder.setHeight(preferredHeight);
                        view.setStackPosition(queue.size() - 1 - i);
                    }
                }
            }
        });
    }

    public static boolean isMainThread() {
        return checkMainThread();
    }

    /**
     * Runs before a new card is added. At three or more cards the oldest is removed without
     * animation; its dismiss callback already removes the same holder, so the explicit remove then
     * finds nothing. Each remaining card then moves back one level, e.g. two cards get positions 2
     * and 1, leaving 0 for the newcomer.
     */
    public static void trimQueue() {
        if (queue.size() >= 3) {
            SnackBarHolder holder = queue.get(0);
            holder.dismiss(false);
            queue.remove(holder);
        }
        int size = queue.size();
        for (int i = size - 1; i >= 0; i--) {
            SnackBarHolder holder = queue.get(i);
            holder.setStackPosition(size - i);
        }
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static List getQueue() {
        return queue;
    }

    public static boolean checkMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void showBuilder(SnackBarManager.SnackBarBuilder builder) {
        showSnackBar(builder);
    }

    public static void showSnackBar(SnackBarManager.SnackBarBuilder builder) {
        Context context = builder.context;
        FrameLayout container = builder.container;
        if (context == null || container == null) {
            return;
        }
        try {
            trimQueue();
            SnackBarHolder holder = new SnackBarHolder(context, container);
            holder.setStyle(builder.status);
            holder.setDurationMillis(builder.durationMillis);
            holder.setContent(builder.title, builder.message, builder.symbol);
            holder.show();
            holder.setStackPosition(0);
            TSnackBarLayout tSnackBarLayout = (TSnackBarLayout) holder.getLayout();
            // Measured height is known only after layout, so this post copies it onto the older
            // cards to keep the stack uniform. The holder is appended to the queue below before
            // this runs, so index size-1 is the new card and is skipped; a zero height or a lone
            // card skips the copy entirely.
            tSnackBarLayout.post(new Runnable() {
                @Override
                public void run() {
                    int preferredHeight = tSnackBarLayout.getMeasuredHeight();
                    if (preferredHeight <= 0) {
                        return;
                    }
                    int size = queue.size();
                    if (size <= 1) {
                        return;
                    }
                    for (int i = size - 2; i >= 0; i--) {
                        SnackBarHolder olderHolder = queue.get(i);
                        olderHolder.setHeight(preferredHeight);
                    }
                }
            });
            // Reached when the card is removed, fades out, is swiped or is tapped; the holder then
            // leaves the queue and the remaining cards restack.
            holder.setOnDismissListener(new SnackBarHolder.OnDismissListener() {

                @Override
                public void onDismiss() {
                    List list = getQueue();
                    list.remove(holder);
                    updateLayout();
                }
            });
            queue.add(holder);
        } catch (Exception e) {
            AppLog.withTag("TradeSnackBar").error(e);
        }
    }

    public static void setDialog(Dialog dialog) {
        dialogRef = new WeakReference<>(dialog);
    }

    /**
     * Title and message must both be non-empty; a live registered dialog takes priority over the
     * resumed activity.
     */
    public static void show(String title, String message, String symbol, long durationMillis, String status) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message))
            return;

        if (dialogRef != null && dialogRef.get() != null) {
            //展示自定义Dialog
            new SnackBarBuilder(dialogRef.get()).configure(title, message, symbol, durationMillis, status);
        } else {
            //展示全局
            new SnackBarBuilder().configure(title, message, symbol, durationMillis, status);
        }
    }

    /**
     * Clears only while the dialog is still reachable. A reference whose dialog was collected
     * stays set, but show() treats it as absent.
     */
    public static void clearDialogRef() {
        if (dialogRef != null && dialogRef.get() != null)
            dialogRef = null;
    }

}
