/*
 * Logs page and navigation events for a WebView owned by WebViewActivity, and lets the WebView
 * load every link itself. It stops any page whose certificate check fails, after showing a dialog
 * when the activity is still alive. injectEmailPrefill runs a script in the page that fills the
 * support widget's email field from UserManagerProvider's user state and sets a chat tag. Nothing
 * in this class calls injectEmailPrefill.
 */
package com.dravadex.pro.ui.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import app.util.StringUtils;

import alert.UserManagerProvider;

import logging.AppLog;
import logging.Logger;

public class SslErrorWebViewClient extends WebViewClient {
    public static final boolean DEBUG_LOG = WebViewActivity.DEBUG;
    public final WebViewActivity activity;
    public final WebView webView;

    public SslErrorWebViewClient(WebViewActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public final Logger getLogger() {
        return AppLog.withTag("WebViewActivity_CustomWebViewClient");
    }

    public void injectEmailPrefill() {
        if (DEBUG_LOG) {
            getLogger().debug("postSupportToJS");
        }

        // hnw becomes the inner part of a JavaScript array. Left empty it gives tags: [], and when
        // isHnwUser is set it gives the single quoted string 'KA'.
        String hnw = "";
        if (UserManagerProvider.getInstance().getUserStateInfo().isHnwUser) {
            hnw = "'KA'";
        }

        // The backslash is escaped before the quote, so the backslashes added for quotes are not
        // doubled again. For example, a'b becomes a\'b and a\b becomes a\\b inside the quoted
        // value.
        String email = UserManagerProvider.getInstance().getUserStateInfo().email;
        if (email != null) {
            // Escape characters that would end the quoted JS string literal
            email = email.replace("\\", "\\\\").replace("'", "\\'");
        }

        // Every 500 ms the script checks for the page's zE function. Once zE is present, the
        // script stops the interval, fills the email as read-only and updates the chat tags, so it
        // has no effect on a page that never defines zE.
        String script = StringUtils.formatSafe(
                "(function() {\n" +
                    "    const interval = setInterval(function() {\n" +
                    "      if (zE) {\n" +
                    "        clearInterval(interval);\n" +
                    "        zE('webWidget', 'prefill', {\n" +
                    "                email: {\n" +
                    "                   value: '%s',\n" +
                    "                  readOnly: true // optional\n" +
                    "                }\n" +
                    "               });\n" +
                    "         zE('webWidget', 'updateSettings', {\n" +
                    "                webWidget: {\n" +
                    "                  chat: {\n" +
                    "                    tags: [%s],\n" +
                    "                  }\n" +
                    "                }\n" +
                    "              });\n" +
                "      }\n" +
                "    }, 500)\n" +
                "    })()",
                email, hnw
        );

        if (DEBUG_LOG) {
            getLogger().upload().debug("postSupportToJS, script = %s", script);
        }


        // The callback only logs what the outer function returns. The prefill itself happens
        // later, inside the page's interval.
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                getLogger().debug("onReceiveValue: " + s);
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (DEBUG_LOG) {
            getLogger().debug("WebViewClient onPageFinished");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (DEBUG_LOG) {
            getLogger().debug("onPageStarted");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (DEBUG_LOG) {
            getLogger().debug("shouldOverrideUrlLoading url: %s", url);
        }
        // The default WebViewClient returns false, so every URL, in either overload, loads inside
        // this WebView.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (DEBUG_LOG) {
            getLogger().debug("shouldOverrideUrlLoading  request:  url = %s", request.getUrl());
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The dialog needs a window from a live activity. If the activity is null, finishing or
        // destroyed, the load is cancelled straight away without asking the user.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("The ssl certificate validation failed");
            // The load is cancelled when OK is tapped or the dialog is dismissed.
            builder.setPositiveButton("OK", (dialog, which) -> {
                handler.cancel();
            });
            builder.setOnCancelListener(d -> handler.cancel());
            // Both the OK button and cancelling the dialog lead to handler.cancel, and proceed is
            // never called here.
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            handler.cancel();
        }
    }
}
