/*
 * Shows a bottom sheet whose WebView loads a local HTML page. When loading finishes, it pushes the
 * platform code, name and info into the page by calling the page's updatePlatform function. The
 * WebView also exposes a bridge named Android, so page script can ask for the name and info to be
 * redrawn. The close icon in the dialog bar dismisses the sheet.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.base.StyleRes;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.dravadex.pro.view.base.CommonDlgBar;

import org.json.JSONObject;

public class CryptoTipDialog {
    public Dialog showCryptoTip(Context context, final String platformCode, final String platformName, final String platformInfo) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context, StyleRes.bottomSheetDialog);
        dialog.setContentView(ResourceIdsB.cryptoTipDialog);
        ((CommonDlgBar) dialog.findViewById(ResourceIds.dialogBar)).getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final WebView webView = dialog.findViewById(ResourceIds.webView);
        // JavaScript must be on both for the injected updatePlatform call and for the page to
        // reach the Android bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PlatformInfoBridge(webView), "Android");
        webView.loadUrl("file:///android_asset/crypto_tip.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Values are passed as quoted JS string literals
                String code = JSONObject.quote(String.valueOf(platformCode));
                String name = JSONObject.quote(String.valueOf(platformName));
                String info = JSONObject.quote(String.valueOf(platformInfo));
                webView.evaluateJavascript("updatePlatform(" + code + ", " + name + ", " + info + ");", null);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * An inner class, so each bridge also holds its enclosing CryptoTipDialog.
     */
    public class PlatformInfoBridge {
        public WebView webView;

        public PlatformInfoBridge(WebView webView) {
            this.webView = webView;
        }

        /**
         * The page always receives the fixed literal code; only name and info come from the
         * caller.
         */
        public final void applyPlatformInfo(String name, String info) {
            this.webView.evaluateJavascript("updatePlatform('111111', " + JSONObject.quote(String.valueOf(name)) + ", "
                    + JSONObject.quote(String.valueOf(info)) + ");", null);
        }

        @JavascriptInterface
        public void updatePlatformInfo(String code, final String name, final String info) {
            // Methods marked JavascriptInterface run on a WebView background thread, so the call
            // is posted to the view's thread before evaluateJavascript runs. The code argument is
            // not passed on.
            this.webView.post(() -> applyPlatformInfo(name, info));
        }
    }
}
