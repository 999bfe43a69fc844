/*
 * Shows text whose web URLs become tappable, on top of ExpandableTextView. The Spanned and String
 * setters run Linkify over a copy of the text and replace each URLSpan with a ClickableSpan whose
 * tap calls promptLinkDialog; only confirming that dialog starts an ACTION_VIEW intent for the
 * URL. setTextWithLinks parses HTML and keeps Linkify's URLSpans, so those links open without the
 * dialog. The dialog, its strings and the intent all go through hostContext, captured at
 * construction.
 */
package com.dravadex.pro.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;

import app.resources.ColorRes;
import app.resources.ResourceIds2;

import app.util.StringUtils;

import dialog.ConfirmDialog;

public class LinkTextView extends ExpandableTextView {

    public Context hostContext;
    public ConfirmDialog dialog;

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;
        initMovementMethod();
    }

    /**
     * Only turns off text selection; each text setter installs the LinkMovementMethod that makes
     * spans react to touches.
     */
    private void initMovementMethod() {
        setTextIsSelectable(false);
    }

    public void setSpannedWithClickableLinks(Spanned spanned) {
        // Blank input returns before setText, so the view keeps whatever text it showed before.
        if (StringUtils.isBlank(spanned.toString())) {
            return;
        }
        setLinkTextColor(getContext().getColor(ColorRes.linkColor));

        // Copying into a SpannableString gives Linkify a mutable text to attach URLSpans to,
        // leaving the caller's Spanned unchanged.
        SpannableString content = new SpannableString(spanned);
        Linkify.addLinks(content, Linkify.WEB_URLS);
        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getColor(ColorRes.linkColor));
        final URLSpan[] spans = content.getSpans(0, content.length(), URLSpan.class);
        for (final URLSpan urlSpan : spans) {
            // Start and end are read before removeSpan, because a span that has been removed no
            // longer has a position in the text.
            final int start = content.getSpanStart(urlSpan);
            final int end = content.getSpanEnd(urlSpan);
            content.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String link = urlSpan.getURL();
                    // Taps are dropped when the host is not an Activity or that Activity is
                    // finishing or destroyed, so no dialog is opened on a dead window.
                    if (link == null || hostContext == null
                            || !isActivityAlive(hostContext)){
                        return;
                    }
                    promptLinkDialog(link);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With the URLSpan gone, the ClickableSpan is the only click target on this range, so
            // LinkMovementMethod routes the tap to the dialog instead of opening the URL itself.
            content.removeSpan(urlSpan);
            content.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setText(content);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same conversion as setSpannedWithClickableLinks, but from a String, and its click handler
     * checks only that the link and hostContext are non-null, not isActivityAlive.
     */
    public void setTextWithClickableLinks(String content) {
        if (StringUtils.isBlank(content)) {
            return;
        }
        setLinkTextColor(getContext().getColor(ColorRes.linkColor));
        SpannableString text = new SpannableString(content);
        Linkify.addLinks(text, Linkify.WEB_URLS);

        final ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getColor(ColorRes.linkColor));
        final URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (final URLSpan urlSpan : spans) {
            final int start = text.getSpanStart(urlSpan);
            final int end = text.getSpanEnd(urlSpan);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String link = urlSpan.getURL();
                    if (link == null || hostContext == null){
                        return;
                    }
                    promptLinkDialog(link);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.removeSpan(urlSpan);
            text.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setTextWithLinks(String content) {
        // FROM_HTML_MODE_LEGACY exists only from API 24 (N); older devices use the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            setText(Html.fromHtml(content));
        }
        // URLSpans added here open directly through LinkMovementMethod, with no confirmation step.
        Linkify.addLinks(LinkTextView.this, Linkify.WEB_URLS);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Any context that is not an Activity, such as an application context, returns false and so
     * blocks taps in setSpannedWithClickableLinks.
     */
    public boolean isActivityAlive(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return false;
    }

    public final void promptLinkDialog(String link) {
        // The listener reads the dialog field when it fires, not the instance built here, so it
        // acts on whichever dialog was created last; confirm parses the link into a Uri and starts
        // the view intent before dismissing.
        dialog = new ConfirmDialog(hostContext).setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            @Override
            public void onConfirm() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                hostContext.startActivity(intent);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setTitleText(hostContext.getString(ResourceIds2.linkDialogTitle));
        dialog.setHintText("");
        dialog.setContentText(hostContext.getString(ResourceIds2.linkDialogContent));
        dialog.setConfirmText(hostContext.getString(ResourceIds2.confirm));
        dialog.setCancelText(hostContext.getString(ResourceIds2.cancel));
        dialog.show();
    }
}
