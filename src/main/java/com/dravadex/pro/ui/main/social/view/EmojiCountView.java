/*
 * Shows one chip per reaction with a positive count on a feed item, plus an optional add button
 * that opens a popup of every reaction. Tapping a chip flips the viewer's own reaction and changes
 * the count on screen. It then queues a delayed server sync on the view's handler. toggleLike
 * takes a code and either flips an existing chip or inserts a new one before the add button. The
 * list given to setLikes is kept by reference and changed in place, and every tap path shares
 * pendingSync, so only the last queued sync runs. setLikes must run before any sync method, since
 * they all read likes.
 */
package com.dravadex.pro.ui.main.social.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.flexbox.FlexboxLayout;
import com.dravadex.pro.bean.social.FeedAllData;
import com.dravadex.pro.manager.social.SocialManager;

import app.resources.ColorRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsA;

import java.util.List;

import app.callback.IndexedCallback;

import app.util.EmojiUtils;
import app.util.SystemVibrator;
import app.util.DisplayUtils;

import ui2.ToastHelper;

import compat.ColorUtil;

/**
 * 适配 FeedAllData.Like 的 Emoji 显示控件
 */
public class EmojiCountView extends FlexboxLayout {
    /**
     * Same list object the caller passed to setLikes; taps change counts in it and toggleLike may
     * append to it.
     */
    public List<FeedAllData.Like> likes;
    public String feedId;
    public OnEmojiSelectListener selectListener;
    public IndexedCallback<String> emojiListener;
    /**
     * Created on the first add-button tap together with storeView, then reused.
     */
    public PopupWindow popupWindow;
    public EmojiStoreView storeView;

    public interface OnEmojiSelectListener {
        void onEmojiSelected(String emojiName);
    }
    public Context context;
    /**
     * Set by setLikes when a select listener is given; while set, the add button is the last
     * child, which toggleLike's insert index relies on.
     */
    public boolean showAddButton = false;
    public boolean canClick = true;
    /**
     * The one sync this view has queued, kept so the next tap can cancel it; every tap path
     * replaces it.
     */
    private Runnable pendingSync;

    public EmojiCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    private void initView(Context context) {
        this.context = context;
    }

    public void setLikes(String feedId, List<FeedAllData.Like> likes, IndexedCallback<String> emojiListener, OnEmojiSelectListener selectListener) {
        removeAllViews();

        // Edits the caller's list itself, so the stored entries all start with positive counts.
        likes.removeIf(like -> like.getCounts() <= 0);

        this.likes = likes;
        this.feedId = feedId;
        if (selectListener != null) {
            this.selectListener = selectListener;
            this.showAddButton = true;
        }
        this.emojiListener = emojiListener;

        for (int i = 0; i < likes.size(); i++) {
            FeedAllData.Like like = likes.get(i);
            String emoji = EmojiUtils.getInstance().getReactionEmoji(like.getLikeCode());
            // A code with no known emoji gets no chip but stays in the list and is still sent on
            // sync.
            if (emoji == null) continue;

            if (like.getCounts() <= 0) continue;

            TextView view = new AppCompatTextView(context);
            view.setPadding(DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(3));
            view.setTextColor(ColorUtil.getColor(context, ColorRes.likeCountText));
            view.setTextSize(12);
            FlexboxLayout.LayoutParams layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4),DisplayUtils.dpToPx(4),DisplayUtils.dpToPx(4));
            view.setLayoutParams(layoutParams);

            // Also sets the likeCode tag that toggleLike later uses to find this chip.
            updateLikeView(view, like);

            view.setOnClickListener(v -> onLikeClicked(like, view, feedId, likes, v));

            addView(view);
        }

        if (showAddButton) {
            ImageView view = new ImageView(context);
            FlexboxLayout.LayoutParams layoutParams = new LayoutParams(DisplayUtils.dpToPxIn(20, getContext()),DisplayUtils.dpToPxIn(20, getContext()));
            layoutParams.setMargins(DisplayUtils.dpToPx(4),DisplayUtils.dpToPx(5),DisplayUtils.dpToPx(4),DisplayUtils.dpToPx(4));
            view.setLayoutParams(layoutParams);
            view.setImageResource(ResourceIdsA.addEmojiIcon);

            addView(view);

            view.setOnClickListener(v -> showEmojiStore(selectListener, view, v));
        }
    }

    public final void showEmojiStore(OnEmojiSelectListener listener, ImageView view, View v) {
        long now = System.currentTimeMillis();
        // A click under 200 ms after the popup last closed is ignored, so a tap landing just after
        // a dismissal does not reopen it; lastClickTime starts at 0, so the first click passes.
        if (now - lastClickTime < 200) return;

        if (popupWindow == null) {
            storeView = new EmojiStoreView(context);
            // Bound only on the first call, so the listener from that call stays in use for later
            // ones.
            storeView.setEmojiClick(new EmojiSelectForwarder(this, listener));

            popupWindow = new PopupWindow(storeView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            storeView.setBackgroundDrawable(context.getDrawable(ResourceIdsA.emojiPopupBackground));      // 背景
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(false);
            popupWindow.setOnDismissListener(this::updateClickTime);
        }

        popupWindow.setAnimationStyle(0);
        // The negative y offset asks for the popup 60 dp above the button's bottom edge; with the
        // 20 dp button its top sits 40 dp above the button's top.
        popupWindow.showAsDropDown(view, 0, -DisplayUtils.dpToPxIn(60, getContext()));
        // Kept invisible until resetStorePosition has applied the end margin, so the unadjusted
        // position is never seen.
        popupWindow.getContentView().setAlpha(0.0f);

        // Posted so it runs after the popup has attached storeView and given it layout params.
        storeView.post(this::resetStorePosition);
    }

    public final void onLikeClicked(FeedAllData.Like like, TextView view, String feedId, List likes, View v) {
        // Placed before the canClick check, so blocked taps vibrate too.
        SystemVibrator.getInstance().vibrate(1);
        if (!canClick) {
            ToastHelper.showErrorResId(ResourceIds2.clickNotAllowed);
            return;
        }
        // Count 3 not self-liked becomes 4 and self-liked; count 1 self-liked becomes 0, and
        // updateLikeView then removes the chip.
        like.setCounts(like.getCounts() + (like.isSelfLiked() ? -1 : 1));

        like.setSelfLiked(!like.isSelfLiked());
        updateLikeView(view, like);

        Handler handler = getHandler();
        if (handler != null) {
            // Cancels this view's pending sync, so one sync runs 3.5 s after the last
            // tap. With no handler, as when the view is detached, nothing is synced.
            if (pendingSync != null) handler.removeCallbacks(pendingSync);
            // The task holds the list object itself, so it sends whatever counts the list has when
            // it runs.
            pendingSync = new LikeSyncTask(this, feedId, likes);
            handler.postDelayed(pendingSync, 3500);
        }
    }

    public final void resetStorePosition() {
        // The cast expects the popup's container to give storeView layout params that carry
        // margins.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) storeView.getLayoutParams();
        layoutParams.setMarginEnd(DisplayUtils.dpToPx(30));
        storeView.setLayoutParams(layoutParams);
        popupWindow.getContentView().setAlpha(1.0f);
    }

    /**
     * Time of the last popup dismissal in epoch ms, read by the 200 ms guard in showEmojiStore.
     */
    public long lastClickTime = 0;

    public final void updateClickTime() {
        lastClickTime = System.currentTimeMillis();
    }


    /**
     * Queued 1 s after toggleLike flips an existing chip. Like syncNewLike and syncToggle it sends
     * the whole list; they differ only in callback class.
     */
    public final void syncCounts() {
        if (feedId == null || likes.isEmpty()) return;
        SocialManager.getInstance().toggleLikes(feedId, likes, new SyncCountsCallback(this));
    }

    public final void syncNewLike() {
        if (feedId == null || likes.isEmpty()) return;
        SocialManager.getInstance().toggleLikes(feedId, likes, new SyncNewLikeCallback(this));
    }

    public final void syncToggle() {
        if (feedId == null || likes.isEmpty()) return;
        SocialManager.getInstance().toggleLikes(feedId, likes, new SyncToggleCallback(this));
    }

    /**
     * Same flip as onLikeClicked for chips that toggleLike created, without the vibration, and it
     * queues syncToggle instead of a LikeSyncTask.
     */
    public final void onNewLikeClicked(FeedAllData.Like like, TextView view, View v) {
        if (!canClick) {
            ToastHelper.showErrorResId(ResourceIds2.clickNotAllowed);
            return;
        }
        like.setCounts(like.getCounts() + (like.isSelfLiked() ? -1 : 1));

        like.setSelfLiked(!like.isSelfLiked());
        updateLikeView(view, like);

        Handler handler = getHandler();
        if (handler != null) {
            if (pendingSync != null) handler.removeCallbacks(pendingSync);
            pendingSync = this::syncToggle;
            handler.postDelayed(pendingSync, 3500);
        }
    }

    public final void updateLikeView(TextView view, FeedAllData.Like like) {
        if (view == null || like == null) return;

        // The chip leaves the layout, but its entry stays in likes with count 0, which
        // toggleLike's second search can reuse.
        if (like.getCounts() <= 0) {
            removeView(view);
            return;
        }

        String emoji = EmojiUtils.getInstance().getReactionEmoji(like.getLikeCode());
        view.setText(emoji + " " + like.getCounts());
        view.setBackgroundResource(like.isSelfLiked() ? ResourceIdsA.likeSelectedBackground : ResourceIdsA.likeNormalBackground);
        view.setTag(like.getLikeCode());
    }

    /**
     * Takes a code picked in the popup and ignores codes with no emoji. An entry with a positive
     * count is flipped. Otherwise the existing entry, or a new appended one, is set selected with
     * count 1 and gets a new chip. canClick does not gate this path.
     */
    public void toggleLike(String likeCode) {
        if (likeCode == null || EmojiUtils.getInstance().getReactionEmoji(likeCode) == null) return;

        // Only an entry with a positive count is found here; a zero-count leftover falls to the
        // else branch.
        FeedAllData.Like found = null;
        for (FeedAllData.Like like : likes) {
            if (like.getCounts() > 0 && likeCode.equals(like.getLikeCode())) {
                found = like;
                break;
            }
        }

        if (found != null) {
            if (found.isSelfLiked()) {
                // Clamped so a count of 1 or less ends at 0, which makes updateLikeView remove the
                // chip.
                if (found.getCounts() <= 1) found.setCounts(0);
                else found.setCounts(found.getCounts() - 1);
                found.setSelfLiked(false);
                // Finds the chip by its likeCode tag and updates only the first match.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child instanceof TextView && likeCode.equals(child.getTag())) {
                        updateLikeView((TextView) child, found);
                        break;
                    }
                }
            } else {
                found.setCounts(found.getCounts() + 1);
                found.setSelfLiked(true);
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child instanceof TextView && likeCode.equals(child.getTag())) {
                        updateLikeView((TextView) child, found);
                        break;
                    }
                }
            }
            Handler handler = getHandler();
            if (handler != null) {
                if (pendingSync != null) handler.removeCallbacks(pendingSync);
                // Uses a 1 s delay, and it also cancels any pending chip-tap sync of this view.
                pendingSync = this::syncCounts;
                handler.postDelayed(pendingSync, 1000);
            }
        } else {
            // Reuses a leftover entry with this code so the list gets no second entry for it;
            // otherwise a new one is appended.
            boolean exists = false;
            FeedAllData.Like newLike = null;
            for (FeedAllData.Like like : likes) {
                if (likeCode.equals(like.getLikeCode())) {
                    exists = true;
                    newLike = like;
                    break;
                }
            }

            if (!exists) {
                newLike = new FeedAllData.Like();
                newLike.setLikeCode(likeCode);
                likes.add(newLike);
            }
            // Set to 1 rather than incremented, since any earlier count here was zero or less.
            newLike.setCounts(1);
            newLike.setSelfLiked(true);

            Handler handler = getHandler();
            if (handler != null) {
                if (pendingSync != null) handler.removeCallbacks(pendingSync);
                pendingSync = this::syncNewLike;
                handler.postDelayed(pendingSync, 1000);
            }

            // Built like the chips in setLikes but wired to onNewLikeClicked.
            TextView view = new AppCompatTextView(context);
            view.setPadding(DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(2), DisplayUtils.dpToPx(6), DisplayUtils.dpToPx(3));
            view.setTextColor(ColorUtil.getColor(context, ColorRes.likeCountText));
            view.setTextSize(12);
            FlexboxLayout.LayoutParams layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4),DisplayUtils.dpToPx(4),DisplayUtils.dpToPx(4));
            view.setLayoutParams(layoutParams);

            FeedAllData.Like finalNewLike = newLike;
            updateLikeView(view, finalNewLike);

            view.setOnClickListener(v -> onNewLikeClicked(finalNewLike, view, v));

            // Three chips plus the button give a child count of 4, so the new chip goes in at
            // index 3 and the button stays last.
            int addButtonIndex = showAddButton ? getChildCount() - 1 : getChildCount();
            addView(view, addButtonIndex);
        }
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }
}
