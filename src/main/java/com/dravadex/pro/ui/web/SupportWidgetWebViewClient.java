/*
 * Logs events for a WebView hosted by a WebViewFragment and leaves all navigation to the WebView,
 * cancelling any page with a certificate error without telling the user. injectEmailPrefill builds
 * a script from UserManagerProvider's user state that waits for the page's support widget, then
 * fills its email field and sets its chat tags. The class itself never calls injectEmailPrefill.
 */
package com.dravadex.pro.ui.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.StringUtils;

import alert.UserManagerProvider;

import logging.AppLog;
import logging.Logger;

public class SupportWidgetWebViewClient extends WebViewClient {
    public static final boolean DEBUG_LOG = WebViewActivity.DEBUG;
    public final WebViewFragment owner;
    public final WebView webView;

    public SupportWidgetWebViewClient(WebViewFragment owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
    }

    public final Logger getLogger() {
        return AppLog.withTag("WebViewActivity_CustomWebViewClient");
    }

    public void injectEmailPrefill() {
        if (DEBUG_LOG) {
            getLogger().debug("postSupportToJS");
        }

        // hnw is placed between the brackets of the tags array. It stays empty for tags: [] unless
        // isHnwUser is true, in which case the array holds 'KA'.
        String hnw = "";
        if (UserManagerProvider.getInstance().getUserStateInfo().isHnwUser) {
            hnw = "'KA'";
        }

        // The email sits inside single quotes in the script, so backslashes are doubled first and
        // quotes are prefixed with a backslash after that. For example, o'neil becomes o\'neil.
        String email = UserManagerProvider.getInstance().getUserStateInfo().email;
        if (email != null) {
            // Escape characters that would end the quoted JS string literal
            email = email.replace("\\", "\\\\").replace("'", "\\'");
        }

        // The page is polled every 500 ms for zE. The first time zE is found, polling ends, the
        // email is set read-only and the chat tags are updated. If zE never appears, nothing is
        // filled in.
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
        

        // The logged value is only the result of the outer function call, while the widget changes
        // take place later in the page's interval.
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
        // The base WebViewClient returns false here and in the overload below, so every link stays
        // in this WebView.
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
        // Every certificate error ends the load at once, with no dialog and no way to go on.
        handler.cancel();
    }
}
