/*
 * Renders one notice card and runs its whole life on screen: a slide-and-fade entry, a countdown
 * that ticks only while the card is in front, swipe and tap handling, and a fade-out that detaches
 * the view. Placeholders in the message are replaced by a coin icon, loaded asynchronously into an
 * image span. SnackBarHolder sets the duration, style and content, and SnackBarManager assigns
 * stack positions. The exit paths end in the dismiss listener, which lets the manager drop the
 * card from its queue.
 */
package com.dravadex.pro.manager.ws.funds.notice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravadex.pro.ui.main.contract.page.ContractHistoryActivity;
import com.dravadex.pro.ui.main.spot.page.SpotHistoryActivity;
import com.dravadex.pro.view.home.SwipeDismissListener;

import app.config.cache.MarketInfoCache;

import app.config.DomainConfig;

import drawables.CenteredImageSpan;
import drawables.ScalingDrawable;

import app.inset.InsetUtils;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.resources.ResourceIds;
import app.resources.ResourceIdsA;
import app.resources.ResourceIdsB;

import symbol.SymbolUtils;

import app.util.DisplayUtils;

public class TSnackBarLayout extends FrameLayout {
    public View background;
    public TextView messageView;
    public TextView titleView;
    public ImageView icon;
    /**
     * Non-null only while a countdown runs; cancelDismissTimer clears it so that a restart never
     * leaves two timers running.
     */
    public CountDownTimer dismissTimer;
    public SnackBarHolder.OnDismissListener dismissListener;
    /**
     * 8 dp in pixels, used both as the side and bottom padding and as the per-level step in
     * setStackPosition.
     */
    public int offset;
    public ViewPropertyAnimator showAnimator;
    /**
     * Non-null while a fade-out runs; dismiss(true) returns early in that state so a second fade
     * is not started.
     */
    public ViewPropertyAnimator hideAnimator;
    public String symbol;
    /**
     * Time left before auto-dismiss. Each tick overwrites it, so a paused countdown resumes from
     * the last reported value rather than the full duration.
     */
    public long duration;
    public String title;
    public String message;

    /**
     * Top padding follows the top inset so the card clears the status area. The entry animation is
     * queued here as a posted runnable.
     */
    public TSnackBarLayout(Context context) {
        super(context);
        offset = DisplayUtils.dpToPx(8.0F);
        setPadding(offset, InsetUtils.getTopInset(), offset, offset);
        LayoutInflater.from(context).inflate(ResourceIdsB.snack_bar_layout, this);
        background = findViewById(ResourceIds.snack_bar_background);
        icon = findViewById(ResourceIds.snack_bar_icon);
        titleView = findViewById(ResourceIds.snack_bar_title);
        messageView = findViewById(ResourceIds.snack_bar_message);
        animateIn();
        setupTouch();
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupTouch() {
        setOnTouchListener(getSwipeDismissTouchListener());
        setLongClickable(false);
        setOnLongClickListener(v -> true);
    }

    /**
     * Swipes left, right or up dismiss the card, and down is disabled. Drag state pauses the
     * countdown, and a plain tap goes to onBodyClick.
     */
    private SwipeDismissListener getSwipeDismissTouchListener() {
        SwipeDismissListener touchListener = new SwipeDismissListener(this)
                .setLeftEnabled(true)
                .setUpEnabled(true)
                .setRightEnabled(true)
                .setDownEnabled(false)
                .setMinDistanceX(80)
                .setMinDistanceY(40)
                .setDismissRatio(0.35f);
        touchListener.setDismissListener(direction -> onSwipeDismiss(direction));
        touchListener.setTapListener(() -> onBodyClick());
        touchListener.setStateListener(paused -> onSwipePaused(paused));
        return touchListener;
    }

    /**
     * A swipe only notifies the listener; the direction is not used.
     */
    public final void onSwipeDismiss(int direction) {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * With a symbol, a tap opens a history screen chosen by whether SymbolUtils treats it as a
     * contract symbol. The card is dismissed either way, even when there is no symbol.
     */
    public final void onBodyClick() {
        if (!TextUtils.isEmpty(symbol)) {
            if (SymbolUtils.isContractSymbol(symbol)) {
                ContractHistoryActivity.launch(getContext(), "", 0, 2, -1);
            } else {
                SpotHistoryActivity.startWithIndex(getContext(), 1);
            }
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Stops the countdown while the user drags and restarts it from the remaining time on release.
     */
    public final void onSwipePaused(boolean paused) {
        if (paused) {
            cancelDismissTimer();
        } else {
            startDismissTimer();
        }
    }

    /**
     * Starts invisible and in front of its siblings. After layout it slides down from above by its
     * height minus the top inset (e.g. height 300 with inset 80 starts at -220) while fading in
     * over 250 ms.
     */
    public final void animateIn() {
        setAlpha(0.0f);
        bringToFront();
        post(new Runnable() {
            @Override
            public void run() {
                int height = Math.max(0, getHeight() - InsetUtils.getTopInset());
                setTranslationY(-height);
                ViewPropertyAnimator anim = animate()
                        .translationY(0.0f)
                        .alpha(1.0f)
                        .setInterpolator(new FastOutSlowInInterpolator())
                        .setDuration(250)
                        .withLayer()
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Clearing the listener keeps this end callback from firing again
                                // for later animate() calls, such as stack moves.
                                setShowAnimator(TSnackBarLayout.this, null);
                                animate().setListener(null);
                            }
                        });

                setShowAnimator(TSnackBarLayout.this, anim);
                anim.start();
            }
        });

    }

    /**
     * Fades to transparent in 250 ms, then detaches, which fires the dismiss listener, and clears
     * hideAnimator.
     */
    public final void animateOut() {
        hideAnimator = animate()
                .alpha(0.0f)
                .setInterpolator(new FastOutSlowInInterpolator())
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeAfterHide(TSnackBarLayout.this);
                        setHideAnimator(TSnackBarLayout.this, null);
                    }
                });
        hideAnimator.start();
    }

    /**
     * true fades the card out unless a fade is already running; false cancels any fade and
     * detaches at once. Both first stop the countdown so it cannot start a second fade.
     */
    public void dismiss(boolean isNow) {
        cancelDismissTimer();
        if (isNow) {
            if (hideAnimator != null)
                return;
            animateOut();
            return;
        }
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        removeFromParent();
    }

    /**
     * Positions 1 and 2 get their own backgrounds; 0 and anything deeper use the default.
     */
    public final int getBackgroundRes(int pos) {
        if (pos == 1) {
            return ResourceIdsA.snack_bar_bg_stack_1;
        } else if (pos == 2) {
            return ResourceIdsA.snack_bar_bg_stack_2;
        }
        return ResourceIdsA.snack_bar_bg_default;
    }

    public void setDuration(long durationMillis) {
        duration = durationMillis;
    }

    public void setOnDismissListener(SnackBarHolder.OnDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * 1, 2 and 3 pick the default, reject and cancel icons; any other value falls back to the
     * default.
     */
    public void setStyle(int status) {
        int resId;
        if (status == 1) {
            resId = ResourceIdsA.ic_snack_bar_default;
        } else if (status == 2) {
            resId = ResourceIdsA.ic_snack_bar_reject;
        } else if (status == 3) {
            resId = ResourceIdsA.ic_snack_bar_cancel;
        } else {
            resId = ResourceIdsA.ic_snack_bar_default;
        }

        icon.setImageResource(resId);
    }

    public static void removeAfterHide(TSnackBarLayout layout) {
        layout.removeFromParent();
    }

    /**
     * Notifies the listener only when a ViewGroup parent was found, so a second call after removal
     * does nothing.
     */
    public final void removeFromParent() {
        ViewParent viewParent = getParent();
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup)viewParent).removeView(this);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    }

    /**
     * Handles only the first placeholder found in priority order ($ICON, then $QCON, then $SCON),
     * each resolved for symbol through its own MarketInfoCache lookup. message must be non-null.
     */
    public final void updateMessage() {
        int start = message.indexOf("$ICON");
        int sconStart = message.indexOf("$QCON");
        int qconStart = message.indexOf("$SCON");
        if (start < 0 && sconStart < 0 && qconStart < 0) {
            messageView.setText(message);
            return;
        }
        String iconName;
        if (start >= 0) {
            iconName = MarketInfoCache.getInstance().getCoinAlias(symbol);
        } else if (sconStart >= 0) {
            iconName = MarketInfoCache.getInstance().getCoinDisplayName(symbol);
        } else {
            iconName = MarketInfoCache.getInstance().getSettleCoin(symbol);
        }
        // Without a name, every occurrence of that placeholder is stripped and no icon is loaded.
        if (TextUtils.isEmpty(iconName)) {
            if (start >= 0) {
                messageView.setText(message.replace("$ICON", ""));
            } else if (sconStart >= 0) {
                messageView.setText(message.replace("$QCON", ""));
            } else {
                messageView.setText(message.replace("$SCON", ""));
            }
            return;
        }
        // span whichever placeholder was found
        if (start < 0) {
            if (sconStart >= 0) {
                start = sconStart;
            } else {
                start = qconStart;
            }
        }
        // The icon edge equals the text size in pixels so the icon sits in line with the text.
        int size = (int) messageView.getTextSize();
        ScalingDrawable scalingDrawable = new ScalingDrawable();
        scalingDrawable.setBounds(0, 0, size, size);
        // All three placeholders are five characters long, so this span covers any of them; for
        // "Filled $ICON 0.5" it runs from index 7 to 12. The drawable is still empty here, so the
        // text shows before the image arrives.
        SpannableStringBuilder webMsg = new SpannableStringBuilder(message);
        webMsg.setSpan(
                new CenteredImageSpan(scalingDrawable),
                start,
                start + "$ICON".length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );
        messageView.setText(webMsg);
        loadIcon(iconName, size, scalingDrawable);
    }

    //加载symbolicon
    public final void loadIcon(String currency, int size, ScalingDrawable scalingDrawable) {
        // The icon URL comes from DomainConfig for the resolved name, and Glide delivers the
        // drawable later.
        String iconUrl = DomainConfig.getCoinIconUrl(currency);
        Glide.with(getContext())
                .asDrawable()
                .load(iconUrl)
                .into(new CustomTarget<Drawable>() {

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Both drawables get the same bounds, and re-setting the text makes the
                        // TextView redraw with the loaded image in the span.
                        resource.setBounds(0, 0, size, size);
                        scalingDrawable.setDrawable(resource);
                        scalingDrawable.setBounds(0, 0, size, size);
                        getMessageView(TSnackBarLayout.this).setText(getMessageView(TSnackBarLayout.this).getText());
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    public static TextView getMessageView(TSnackBarLayout layout) {
        return layout.messageView;
    }

    /**
     * The symbol is stored before updateMessage because that method needs it for the placeholder
     * lookup, and onBodyClick uses it later.
     */
    public void setContent(String title, String content, String symbol) {
        this.title = title;
        message = content;
        this.symbol = symbol;
        titleView.setText(title);
        updateMessage();
    }

    /**
     * Position 0 is the front card. Each level moves down by offset and narrows by offset px. For
     * example, width 1000, offset 24 and stackPosition 2 give translationY 48 and scaleX 0.952. Before
     * layout, width 0 keeps scaleX at 1.
     */
    public void setStackPosition(int stackPosition) {
        int offsetVal = offset * stackPosition;
        int width = getWidth();
        float scaleX = width > 0 ? (float) (width - offset * stackPosition) / (float) width : 1.0f;
        animate().translationY(offsetVal).scaleX(scaleX).setDuration(150).start();
        background.setBackgroundResource(getBackgroundRes(stackPosition));
        // Only the front card counts down: cards pushed back stop their timers, and the front one
        // starts or resumes from the remaining time.
        if (stackPosition > 0) {
            cancelDismissTimer();
        } else {
            startDismissTimer();
        }
    }

    //循环计时，设定时间
    public final void startDismissTimer() {
        // Returns early at zero, so a card whose countdown already finished does not restart when
        // it comes back to the front.
        long dismissTime = duration;
        if (dismissTime <= 0)
            return;

        // Cancelling first means repeated calls, such as several setStackPosition(0) calls, keep a
        // single timer.
        cancelDismissTimer();

        dismissTimer = new CountDownTimer(dismissTime, 1000) {

            /**
             * Callback fired on regular interval.
             *
             * @param millisUntilFinished The amount of time until finished.
             */
            @Override
            public void onTick(long millisUntilFinished) {
                setRemainingTime(TSnackBarLayout.this, millisUntilFinished);
            }

            /**
             * Callback fired when the time is up.
             */
            @Override
            public void onFinish() {
                // Zeroing duration and dropping the timer before fading keeps a later
                // startDismissTimer from restarting the countdown.
                setRemainingTime(TSnackBarLayout.this, 0);
                setDismissTimer(TSnackBarLayout.this, null);
                hideAfterTimeout(TSnackBarLayout.this);
            }
        };
        dismissTimer.start();
    }

    public final void cancelDismissTimer() {
        if (dismissTimer != null) {
            dismissTimer.cancel();
            dismissTimer = null;
        }
    }

    public static void hideAfterTimeout(TSnackBarLayout layout) {
        layout.animateOut();
    }

    public static void setDismissTimer(TSnackBarLayout layout, CountDownTimer timer) {
        layout.dismissTimer = timer;
    }

    public static void setShowAnimator(TSnackBarLayout layout, ViewPropertyAnimator animator) {
        layout.showAnimator = animator;
    }

    public static void setHideAnimator(TSnackBarLayout layout, ViewPropertyAnimator animator) {
        layout.hideAnimator = animator;
    }

    /**
     * Writes into duration, which after the first tick holds the remaining time rather than the
     * configured length.
     */
    public static void setRemainingTime(TSnackBarLayout layout, long remainingMillis) {
        layout.duration = remainingMillis;
    }

}
