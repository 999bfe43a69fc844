/*
 * Shows a human-verification page in a WebView inside a dialog and hands the resulting token to a
 * TurnstileCallback. bindView sets up the window, the loading animation and the WebView, picks the
 * site key, and calls loadTurnstile. loadTurnstile reads a bundled HTML asset, fills in the key
 * and loads it under the API base URL. The page reports back through TurnstileBridge, which
 * JavaScript reaches as AndroidInterface, and a token reaches the callback only while the dialog
 * is open and its Activity is alive. dismiss, reload and the bridge share webViewHidden, and a
 * main-frame load error reports onError and closes the dialog.
 */
package app.captcha2;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uikit.RawIds;
import uikit.ViewIds;

import com.airbnb.lottie.LottieAnimationView;
import com.dravadex.pro.third.turnstile.KeyProvider;

import app.config.DomainConfig;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import app.resources.ResourceIds2;
import compat.ColorUtil;
import dialog.BaseDialog;
import ui2.ToastHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TurnstileDialog extends BaseDialog {
    /**
     * Static, so it holds the key chosen by the most recent bindView, and loadTurnstile
     * substitutes it into the page.
     */
    public static String nativeKey = "";
    public WebView webView;
    /**
     * Volatile because the bridge methods run on a WebView JavaScript thread, while dismiss and
     * reload write this flag on the UI thread; true means any late token is dropped.
     */
    public volatile boolean webViewHidden = false;
    public Context hostContext;
    public TurnstileCallback callback;
    public LottieAnimationView loadingView;

    public TurnstileDialog(Context context, TurnstileCallback callback) {
        super(context);
        this.hostContext = context;
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return ResourceIdsB.dialog_turnstile;
    }

    @Override
    public void dismiss() {
        if (webView != null) {
            webViewHidden = true;
            // The flag is set before hiding is posted to the WebView's queue, so a token that
            // arrives in between is already ignored.
            webView.post(this::hideWebView);
        }
        super.dismiss();
    }

    @Override
    public void bindView(View view) {
        getWindow().setBackgroundDrawable(new ColorDrawable(ColorUtil.getColor(getContext(), ColorRes.captcha_dialog_background)));
        getWindow().setDimAmount(0);
        this.setCanceledOnTouchOutside(false);
        // Cleared on each bind so that a dialog shown again after a dismiss can deliver a token.
        webViewHidden = false;
        loadingView = findViewById(ViewIds.lottie_loading);
        loadingView.setAnimation(RawIds.loading_animation);
        loadingView.setRepeatCount(ValueAnimator.INFINITE);
        if (!loadingView.isAnimating()) {
            loadingView.playAnimation();
        }
        webView = view.findViewById(ResourceIds.turnstile_web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Production domains get the production key, and any other domain gets the debug key.
        nativeKey = DomainConfig.isProdDomain().booleanValue() ? new KeyProvider().getNativeKey() : new KeyProvider().getNativeDebugKey();
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the page to run at all and to reach AndroidInterface.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.addJavascriptInterface(new TurnstileBridge(hostContext, this), "AndroidInterface");
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // The WebView becomes visible only once the page's first content is committed, so
                // the GONE set by reload lasts until then.
                TurnstileDialog.this.webView.setVisibility(View.VISIBLE);
                if (TurnstileDialog.this.callback != null) {
                    TurnstileDialog.this.callback.onPageShown();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failed subresources are ignored; only a failure of the page itself shows the
                // toast, reports onError and closes the dialog.
                if (request.isForMainFrame()) {
                    ToastHelper.showErrorResId(ResourceIds2.turnstile_failed);
                    if (TurnstileDialog.this.callback != null) {
                        TurnstileDialog.this.callback.onError();
                    }
                    TurnstileDialog.this.dismiss();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        };
        webView.setWebViewClient(webViewClient);
        loadTurnstile();
    }

    public final void hideWebView() {
        webView.setVisibility(View.GONE);
    }

    /**
     * Reads the asset line by line, so every line in the result, the last one included, ends with
     * a single newline.
     */
    public final String readAsset(Context context, String assetName) throws IOException {
        InputStream is = context.getAssets().open(assetName);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append('\n');
        }
        reader.close();
        return sb.toString();
    }

    public final void loadTurnstile() {
        try {
            String html = readAsset(getContext(), "turnstile.html");
            // Every {{SITE_KEY}} occurrence is replaced with the key chosen in bindView.
            html = html.replace("{{SITE_KEY}}", nativeKey);
            // The base URL gives the inline HTML the API domain as its origin instead of a blank
            // one.
            webView.loadDataWithBaseURL(DomainConfig.getCurrentApiBase(), html, "text/html", "UTF-8", null);
        } catch (IOException e) {
            // A missing or unreadable asset closes the dialog if it is showing and reports
            // onError.
            ToastHelper.showErrorResId(ResourceIds2.turnstile_failed);
            if (this.isShowing()) {
                this.dismiss();
            }
            if (this.callback != null) {
                this.callback.onError();
            }
        }
    }

    public void reload() {
        // Clearing the flag lets the new page deliver a token; the WebView stays hidden until
        // onPageCommitVisible shows it again.
        webViewHidden = false;
        webView.setVisibility(View.GONE);
        if (webView != null) {
            loadTurnstile();
            if (!loadingView.isAnimating()) {
                loadingView.playAnimation();
            }
        }
    }

    public interface TurnstileCallback {
        void onToken(String token);

        void onPageShown();

        void onError();
    }

    public class TurnstileBridge {
        public Context context;
        public TurnstileDialog dialog;

        public TurnstileBridge(Context context, TurnstileDialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }


        public void handleFailure() {
            ToastHelper.showErrorResId(ResourceIds2.turnstile_failed);
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }

        @JavascriptInterface
        public void onTokenError(String error) {
            // The error text is not used; the failure only shows a toast and closes the dialog.
            handleFailure();
        }

        @JavascriptInterface
        public void onTokenReceived(String token) {
            // 仅在对话框未关闭且宿主 Activity 仍存活时回调 token
            if (webViewHidden) {
                return;
            }
            // A host context that is not an Activity also drops the token without calling the
            // callback.
            if (!(context instanceof Activity)) {
                return;
            }
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // callback is read from the enclosing dialog, which in bindView is the same object as
            // this.dialog.
            if (TurnstileDialog.this.callback != null) {
                TurnstileDialog.this.callback.onToken(token);
            }
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        }
    }
}
