/*
 * Shows text that collapses to a set number of lines ending in a "more" link, and expands to show
 * all of it with a "less" link. setText stores the caller's text in fullText and, after layout,
 * collapses it if it runs past maxCollapsedLines. The two display methods rebuild the shortened or
 * full text from fullText and post it to the main thread, and each link span flips the expanded
 * flag before switching.
 */
package com.dravadex.pro.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dravadex.textview.RegularTextView;

import resources.Colors;

public class ExpandableTextView extends RegularTextView {

    public boolean expanded = false;
    public int maxCollapsedLines = 8;
    public CharSequence fullText;
    public Context context;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initMovementMethod();
    }

    public static boolean isExpanded(ExpandableTextView view) {
        return view.expanded;
    }

    public static Context contextOf(ExpandableTextView view) {
        return view.context;
    }

    public static int getMaxCollapsedLines(ExpandableTextView view) {
        return view.maxCollapsedLines;
    }

    public static void setExpandedFlag(ExpandableTextView view, boolean expanded) {
        view.expanded = expanded;
    }

    public static void showCollapsedView(ExpandableTextView view) {
        view.showCollapsed();
    }

    public static void showExpandedView(ExpandableTextView view) {
        view.showExpanded();
    }

    private void initMovementMethod() {
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void showCollapsed() {
        Layout layout = getLayout();
        if (layout == null) return;
        int lines = layout.getLineCount();
        int end = layout.getLineEnd(Math.min(maxCollapsedLines, lines) - 1);
        // Guarantees that end - 8 is never negative.
        if (end <= 8) end = Math.max(8, fullText.length());
        CharSequence trimmed = fullText.subSequence(0, end - 8).toString();
        SpannableString span = new SpannableString(trimmed + "... more");
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = true;
                showExpandedView(ExpandableTextView.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(contextOf(ExpandableTextView.this).getColor(Colors.linkText));
                ds.setUnderlineText(false);
            }
        }, span.length() - 4, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setMovementMethod(LinkMovementMethod.getInstance());
        new Handler(Looper.getMainLooper()).post(() -> applyCollapsedText(span));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener removes itself on its first call, so this check runs once per attach,
        // before the first draw.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!ExpandableTextView.isExpanded(ExpandableTextView.this) && getLineCount() > getMaxCollapsedLines(ExpandableTextView.this)) {
                    showCollapsedView(ExpandableTextView.this);
                }
                getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    public final void showExpanded() {
        // Two spaces and "less"; as in the collapsed form, only the last 4 characters are
        // clickable.
        SpannableString span = new SpannableString(fullText + "  less");
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                expanded = false;
                showCollapsedView(ExpandableTextView.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(contextOf(ExpandableTextView.this).getColor(Colors.linkText));
                ds.setUnderlineText(false);
            }
        }, span.length() - 4, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setMovementMethod(LinkMovementMethod.getInstance());
        new Handler(Looper.getMainLooper()).post(() -> applyExpandedText(span));
    }

    public final void applyCollapsedText(SpannableString span) {
        setMaxLines(maxCollapsedLines + 1);
        // Calling super.setText skips this class's override, so fullText keeps the original text
        // instead of the shortened one.
        super.setText(span, BufferType.SPANNABLE);
    }

    public final void applyExpandedText(SpannableString span) {
        setMaxLines(200);
        super.setText(span, BufferType.SPANNABLE);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (expanded) showExpanded();
        else showCollapsed();
    }

    public void setMaxCollapsedLines(int max) {
        this.maxCollapsedLines = max;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.fullText = text;
        super.setText(text, type);
        // Posted so the line count is read after the new text is laid out; showCollapsed returns
        // early while no layout exists.
        post(() -> truncateIfNeeded());
    }

    public final void truncateIfNeeded() {
        if (!expanded && getLineCount() > maxCollapsedLines) {
            showCollapsed();
        }
    }
}
