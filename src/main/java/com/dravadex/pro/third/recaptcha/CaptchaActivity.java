/*
 * Hosts a web page that runs a human verification check and returns its outcome to the caller
 * through setResult. onCreate reads business_type from the intent and inflates the layout, then
 * initViews wires the back button and loads the page with that type in the query. The page talks
 * back through a JavaScript object named Bridge, whose postMessage calls arrive as JSON. Any
 * message type other than the two ignored ones ends the activity with that JSON as the result.
 */
package com.dravadex.pro.third.recaptcha;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dravadex.pro.base.BaseActivity;

import app.util.AppConfig;
import app.resources.ResourceIds;
import app.resources.ResourceIdsB;
import workthread.MainThreadHandler;

import org.json.JSONObject;

/**
 * 人机验证中间页
 */
public class CaptchaActivity extends BaseActivity {
    public String businessType;
    public LinearProgressIndicator progressBar;
    public Handler handler2 = new MainThreadHandler("CaptchaActivity");

    private void initViews(){
        progressBar = findViewById(ResourceIds.progressIndicator);
        findViewById(ResourceIds.backButton).setOnClickListener(v -> finish());
        loadCaptchaPage();
    }

    public final void loadCaptchaPage(){
        // Appends businessType as is, so when the intent lacked the extra the query reads
        // type=null.
        String url = "https://static.cdn.example/s/app/captcha-v2.html?type=" + businessType;

        WebView webView = findViewById(ResourceIds.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Exposes WebBridge to page scripts as the global Bridge, which only works because
        // JavaScript is enabled above.
        webView.addJavascriptInterface(new WebBridge(), "Bridge");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                getLogger().debug("onPageFinished");
                // The progress bar is hidden only here, so it stays visible if the page never
                // finishes loading.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                getLogger().debug("onPageStarted");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource failures are ignored. Only main-page errors are logged, with code
                // and description in debug builds and just the URL otherwise.
                if (request.isForMainFrame() ) {
                    if(AppConfig.isDebug()){
                        getLogger().errorMessage("onReceivedError, code=%s, description=%s, url=%s",
                                error.getErrorCode(), error.getDescription().toString(), request.getUrl());
                    } else {
                        getLogger().errorMessage("onReceivedError,  url=%s", request.getUrl());
                    }
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIdsB.activityCaptcha);

        businessType = getIntent().getStringExtra("business_type");
        initViews();
    }

    /**
     * The WebView calls postMessage on a background thread, not the main thread.
     */
    public final class WebBridge {

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void postMessage(String data) {
            getLogger().debug("webData:" + data);
            try{
                JSONObject webData = new JSONObject(data);
                String type = webData.optString("type");
                // send_sensor_data messages only log their event field. optString gives an empty
                // type when the key is missing, so such data falls through to the result branch.
                if (type.equals("send_sensor_data")) {
                    String event = webData.optString("event");

                    getLogger().debug("event:" + event);
                }else if (type.equals("captcha_page_loaded")) {
                    // 页面加载完成，无需处理
                }else {
                    // 返回结果
                    Intent intent = new Intent();
                    intent.putExtra("result", data);
                    intent.putExtra("business_type", businessType);
                    setResult(RESULT_OK, intent);
                    CaptchaActivity.this.finish();
                }
            }catch (Exception e){
                getLogger().error(e);
            }
        }
    }

}
