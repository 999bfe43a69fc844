/*
 * Shows incoming message events as a stack of cards, with the newest card on top and up to two
 * narrower cards peeking out beneath it. addMessage, or flushPendingMessages once a pause ends,
 * appends to messages and adds a new front SingleMajorView, so the last view shows the last
 * message and the views behind it show earlier ones. Each card reports back through the shared
 * listener: a swipe or tap leads to dismissTop, which drops the top card and its message and
 * promotes the card beneath it. While a card is touched and paused, new events wait in
 * pendingMessages. Stacked styling is posted because it reads the top card's measured size.
 */
package com.dravadex.pro.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import as.MajorViewListener;

import com.dravadex.pro.manager.ws.message.MessageEventModel;

import app.resources.ResourceIdsA;

import java.util.ArrayList;
import java.util.List;

import app.util.DisplayUtils;

public class HomeTopMajorContainer extends FrameLayout {

    /**
     * Set by the cards' pause callbacks; while true, addMessage queues events instead of showing
     * them.
     */
    public boolean paused = false;
    public SingleMajorView currentView;
    /**
     * Ordered oldest to newest; its tail lines up with the tail of views, so index size-1 is the
     * top card, size-2 the second and size-3 the third.
     */
    public List<MessageEventModel> messages = new ArrayList<>();
    public final List<MessageEventModel> pendingMessages = new ArrayList<>();
    /**
     * Child cards in z-order: index 0 is drawn furthest back and the last entry is the top card,
     * matching the FrameLayout child order set in createMajorView.
     */
    public final List<SingleMajorView> views = new ArrayList<>();

    public MajorViewListener listener = new MajorViewListener() {
        @Override
        public void onDismissed() {
            // A dismissed card cannot still be holding a pause, so the flag is cleared before the
            // stack is rebuilt.
            paused = false;
            HomeTopMajorContainer.this.dismissTop();
        }

        @Override
        public void onPauseChanged(boolean isPaused) {
            // Resuming releases events that arrived during the touch, so nothing queued is lost.
            paused = isPaused;
            if (!paused) {
                flushPendingMessages();
            }
        }
    };

    public HomeTopMajorContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
    }

    public void addMessage(MessageEventModel event) {
        if (event == null) {
            return;
        }
        // Adding a card while the user is dragging the top one would replace it under their
        // finger, so the event is parked instead.
        if (paused) {
            pendingMessages.add(event);
            return;
        }
        // dismissTop hides the container when the last card goes, so a new event must make it
        // visible again.
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // add to display list
        messages.add(event);
        // Keeps only the newest 10 messages; for example, with 12 entries subList(0, 2) is
        // cleared, leaving the last 10.
        int size = messages.size();
        if (size > 10) {
            messages.subList(0, size - 10).clear();
        }
        //pause last
        if (currentView != null) {
            // The old top card keeps its remaining time but stops counting, so only the visible
            // front card can expire.
            currentView.pauseTimer();
        }
        // add a view
        SingleMajorView majorView = createMajorView(true);
        majorView.bind(event, listener);
        currentView = majorView;
        //adapt
        restackViews();
    }

    public final void flushPendingMessages() {
        if (pendingMessages.isEmpty()) return;
        // All queued events join the list at once, but only the newest gets a new top card; the
        // earlier ones only fill the stacked cards below it.
        messages.addAll(pendingMessages);
        pendingMessages.clear();

        if (currentView != null) {
            currentView.pauseTimer();
        }
        SingleMajorView majorView = createMajorView(true);
        majorView.bind(messages.get(messages.size() - 1), listener);
        currentView = majorView;
        // With at most three cards before the add, one removal brings the stack back to three.
        if (views.size() > 3) {
            removeMajorView(views.remove(0));
        }

        currentView.post(new Runnable() {
            @Override
            public void run() {
                int size = views.size();
                if (size > 1) {
                    SingleMajorView majorView = views.get(size - 2);
                    styleStackedSecond(majorView);
                    // Stacked cards are rebound to the messages just before the newest with
                    // updateEvent, which changes their content without restarting a timer.
                    majorView.updateEvent(messages.get(messages.size()- 2));
                }
                if (size > 2) {
                    SingleMajorView majorView = views.get(size - 3);
                    styleStackedThird(majorView);
                    majorView.updateEvent(messages.get(messages.size() - 3));
                } else if (messages.size() >= 3) {
                    SingleMajorView majorView = createMajorView(false);
                    styleStackedThird(majorView);
                    majorView.bind(messages.get(messages.size() - 3), listener);
                    majorView.pauseTimer();
                }
            }
        });
    }

    public final void dismissTop() {
        //remove current
        if (currentView != null && !messages.isEmpty()) {
            removeMajorView(currentView);
            messages.remove(messages.size() - 1);
        }

        if (!views.isEmpty()) {
            //setup new top view
            currentView = views.get(views.size() - 1);
            // The former second card is promoted: full width, natural height, no top margin and
            // the top background, and its paused countdown resumes.
            FrameLayout.LayoutParams layer = (FrameLayout.LayoutParams) currentView.getLayoutParams();
            layer.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layer.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layer.topMargin = 0;
            currentView.setBackground(ResourceIdsA.majorTopBackground);
            currentView.resumeTimer();
            if (views.size() >= 2) {
                //if the third view not existed, create it
                currentView.post(new Runnable() {
                    @Override
                    public void run() {
                        SingleMajorView majorView = views.get(views.size() - 2);
                        styleStackedSecond(majorView);
                        // Counts the messages that have no card yet. For example, with 5 messages
                        // and 2 views, left is 3, so a new back card is bound to messages.get(2),
                        // the newest message not already shown.
                        int left = messages.size() - views.size();
                        if (views.size() < 3 && left > 0) {
                            SingleMajorView thirdMajorView = createMajorView(false);
                            styleStackedThird(thirdMajorView);
                            thirdMajorView.bind(messages.get(left - 1), listener);
                            thirdMajorView.pauseTimer();
                        }
                    }
                });
            }
        } else {
            // No cards remain, so the empty container is hidden until addMessage shows it again.
            setVisibility(View.GONE);
        }
    }

    /**
     * Removes the card from both the view hierarchy and the views list, so the two stay in step.
     */
    public final void removeMajorView(SingleMajorView majorView) {
        removeView(majorView);
        views.remove(majorView);
    }

    /**
     * Second card: 8dp lower than the top card and 8dp narrower on each side. For example, with a
     * 1000px top card and 8dp equal to 24px, it is 952px wide.
     */
    public final void styleStackedSecond(SingleMajorView majorView) {
        int parentPadding = DisplayUtils.dpToPx(8.0F);
        FrameLayout.LayoutParams layer = (FrameLayout.LayoutParams) majorView.getLayoutParams();
        layer.topMargin = parentPadding;
        layer.width = currentView.getMeasuredWidth() - parentPadding * 2;
        layer.height = currentView.getMeasuredHeight();
        majorView.setLayoutParams(layer);
        majorView.setBackground(ResourceIdsA.majorSecondBackground);
    }

    /**
     * Third card uses the same layout with 16dp, so it sits lower and narrower than the second
     * card.
     */
    public final void styleStackedThird(SingleMajorView majorView) {
        int parentPadding = DisplayUtils.dpToPx(16.0F);
        FrameLayout.LayoutParams layer = (FrameLayout.LayoutParams) majorView.getLayoutParams();
        layer.topMargin = parentPadding;
        layer.width = currentView.getMeasuredWidth() - parentPadding * 2;
        layer.height = currentView.getMeasuredHeight();
        majorView.setLayoutParams(layer);
        majorView.setBackground(ResourceIdsA.majorThirdBackground);
    }

    /**
     * A single card needs no stacked styling.
     */
    public final void restackViews() {
        if (views.size() < 2) {
            return;
        }
        if (views.size() > 3) {
            removeMajorView(views.remove(0));
        }
        // Deferred with post, since the sizes are copied from currentView's measured width and
        // height.
        currentView.post(new Runnable() {
            @Override
            public void run() {
                int size = views.size();
                SingleMajorView majorView = views.get(size - 2);
                styleStackedSecond(majorView);
                if (size >= 3) {
                    majorView = views.get(size - 3);
                    styleStackedThird(majorView);
                }
            }
        });
    }

    /**
     * addToFront puts the card on top of the stack and at the end of views; otherwise it is
     * inserted at index 0 in both, behind every existing card.
     */
    public final SingleMajorView createMajorView(boolean addToFront) {
        SingleMajorView majorView = new SingleMajorView(getContext());
        FrameLayout.LayoutParams layer = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layer.gravity = Gravity.CENTER_HORIZONTAL;
        layer.topMargin = 0;
        if (addToFront) {
            addView(majorView, layer);
            views.add(majorView);
        } else {
            addView(majorView, 0, layer);
            views.add(0, majorView);
        }
        return majorView;
    }
}
