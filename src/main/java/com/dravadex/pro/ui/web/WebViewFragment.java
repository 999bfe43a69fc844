/*
 * Shows a web page inside a fragment, with pull-to-refresh, a back button, a progress bar and a
 * two-way message channel to the page's script. initView builds everything. It reads the URL and
 * refresh flag from the arguments, then either reuses a static cached WebView for page types 1 and
 * 2 while it is fresh, or creates and configures a new one and loads the URL with session headers.
 * Messages that the page posts to the appBridge object are moved to the main thread by JsBridge
 * and parsed in handleJsData. Each one is routed to a native screen, answered with session data
 * through sendMessageToJs, or opened in a new web activity. onStop stores the current WebView in
 * the static cache, and onDestroy clears it when the activity is finishing or being recreated.
 */
package com.dravadex.pro.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dravadex.pro.manager.setting.model.LanguageSetting;
import com.dravadex.pro.point.PointReporter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsB;
import app.config.DomainConfig;
import app.device.AppInfo;
import app.device.DeviceInfo;
import app.navigation.RouteFacade;
import app.ui.ImageLoader;
import base.AppContextHolder;
import core.UserSession;
import ui.BaseFragment;
import logging.AppLog;
import logging.Logger;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import workthread.MainThreadHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment {
    /**
     * Read once when the class loads; it gates every verbose log call in this file and in
     * JsBridge.
     */
    public static final boolean DEBUG = AppLog.isEnabled();
    public WebView webView;
    public String url;
    public SmartRefreshLayout refreshLayout;
    public boolean refreshEnabled = true;
    public ImageView backButton;
    /**
     * Stays 0 unless set from outside; types 1 and 2 make the WebView cacheable, and type 1 also
     * gets the email prefill after each page load.
     */
    public int pageType = 0;
    public LinearProgressIndicator progressBar;
    public ArrayList<String> tabTitles;
    /**
     * Replaced in initViews by a random UUID for each view setup and sent to the page under the
     * key "session".
     */
    public String session = "";
    public ContextFileChooserChromeClient chromeClient;
    public SupportWidgetWebViewClient webViewClient;

    /**
     * Static, so a WebView with its loaded page and history can outlive one fragment instance; it
     * is read together with cachedMode and cachedAt.
     */
    public static WebView cachedWebView;
    /**
     * Page type the cached view was stored for; a later fragment reuses the view only if its own
     * pageType matches.
     */
    public static int cachedMode;
    /**
     * 5 minutes, which is 300000 ms, measured against cachedAt.
     */
    public static final long CACHE_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(5);
    /**
     * Set from elapsedRealtime, a clock that only moves forward and is not affected by wall-clock
     * changes.
     */
    public static long cachedAt;

    /**
     * Captured in initView and used afterwards for resources, settings lookups, routing and
     * starting activities.
     */
    public Context context;

    @Override
    public int getLayoutId() {
        return ResourceIdsB.fragment_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView(View rootView) {
        context = getContext();

        initViews();
    }

    /**
     * Returns null when this page type is not cacheable, nothing is cached, or the cache belongs
     * to another type. For example, a view stored at 1000 ms and checked at 301500 ms is 300500 ms
     * old, which is over 300000, so the static field is cleared and null is returned.
     */
    private WebView getCachedWebView() {
        if (!isCacheable() || cachedWebView == null || cachedMode != pageType) {
            return null;
        }

        long now = android.os.SystemClock.elapsedRealtime();
        // A cached WebView older than the timeout is dropped
        if (now - cachedAt > CACHE_TIMEOUT_MS) {
            cachedWebView = null;
        }
        return cachedWebView;
    }

    /**
     * Only page types 1 and 2 take part in caching, both in onStop and in getCachedWebView.
     */
    private boolean isCacheable() {
        return pageType == 1 || pageType == 2;
    }

    /**
     * Returns true when the press was consumed by going back in the page history, and false so the
     * caller can handle it when there is no WebView or no history.
     */
    public boolean handleBackPress() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }else{
            return false;
        }
    }

    /**
     * The chrome client gets the result first; only if it reports the result as not handled does
     * the default fragment handling run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) {
            getLogger().debug("onActivityResult, requestCode=%s, resultCode=%s", requestCode, resultCode);
        }
        if (chromeClient != null && chromeClient.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the view on every stop for cacheable types, so a new fragment of the same type
     * created within five minutes attaches this view as it is, without loading the URL again.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (isCacheable()) {
            cachedWebView = webView;
            cachedAt = android.os.SystemClock.elapsedRealtime();
            cachedMode = pageType;
        }
    }

    /**
     * Clears the cache only if it holds this fragment's own view and the activity is finishing or
     * changing configuration; in other cases, such as the fragment being replaced while the
     * activity stays, the view remains cached.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cachedWebView != null && cachedWebView == webView && getActivity() != null
                && (getActivity().isFinishing() || getActivity().isChangingConfigurations())) {
            cachedWebView = null;
        }
    }

    /**
     * Static accessors used by the anonymous listeners and by JsBridge to reach this fragment's
     * fields and methods.
     */
    public static ImageView getBackButton(WebViewFragment fragment) {
            return fragment.backButton;
        }

    public static int getPageType(WebViewFragment fragment) {
            return fragment.pageType;
        }

    public static LinearProgressIndicator getProgressBar(WebViewFragment fragment) {
            return fragment.progressBar;
        }

    public static WebView getWebView(WebViewFragment fragment) {
            return fragment.webView;
        }

    public static SupportWidgetWebViewClient getWebViewClient(WebViewFragment fragment) {
            return fragment.webViewClient;
        }

    public static SmartRefreshLayout getRefreshLayout(WebViewFragment fragment) {
            return fragment.refreshLayout;
        }

    public static void dispatchJsData(WebViewFragment fragment, String jsonStr) throws JSONException {
            fragment.handleJsData(jsonStr);
        }

    /**
     * All three logger accessors return the same getLogger() result.
     */
    public static Logger getLoggerForValue(WebViewFragment fragment) {
            return fragment.getLogger();
        }

    public static Logger getLoggerForError(WebViewFragment fragment) {
            return fragment.getLogger();
        }

    public static Logger getLoggerForPost(WebViewFragment fragment) {
            return fragment.getLogger();
        }

    /**
     * Runs once from initView; it reads arguments and finds views before it attaches the WebView,
     * because the listeners and clients set up below use those fields.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        // With no arguments the tournaments URL is used; with arguments that lack KEY_URL,
        // Bundle.getString yields null.
        this.url = getArguments() != null ? getArguments().getString(
                "KEY_URL") : DomainConfig.getTournamentsUrl();
        this.refreshEnabled = getArguments() != null ? getArguments().getBoolean(
                "IS_REFRESH", true) : true;

        this.tabTitles = new ArrayList<>();
        this.session = ImageLoader.randomUuid();

        this.tabTitles.add(this.context.getResources().getString(
                ResourceIds2.tab_title_first));
        this.tabTitles.add(this.context.getResources().getString(
                ResourceIds2.tab_title_second));
        this.backButton = findView(ResourceIds.iv_back);
        this.progressBar = findView(ResourceIds.progress_indicator);
        // Tapping back does nothing when the page has no history.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getWebView(WebViewFragment.this).canGoBack())
                    getWebView(WebViewFragment.this).goBack();
            }
        });
        this.refreshLayout = findView(
                ResourceIds.refresh_layout);
        // IS_REFRESH defaults to true, both when the key is missing and when there are no
        // arguments.
        this.refreshLayout.setEnableRefresh(this.refreshEnabled);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh spinner is stopped later in onPageFinished once the reload
                // completes.
                if (WebViewFragment.getWebView(WebViewFragment.this) != null)
                    WebViewFragment.getWebView(WebViewFragment.this).reload();
            }
        });
        ViewGroup webContainer = findView(
                ResourceIds.web_container);
        WebView containerWebView = getCachedWebView();
        if (DEBUG) {
            getLogger().debug("cached webview: %s", containerWebView);
        }
        if (containerWebView == null) {
            // If the WebView cannot be constructed, the failure is reported and setup stops, which
            // leaves webView, webViewClient and chromeClient null; handleBackPress,
            // onActivityResult and handleJsData all check for that.
            try {
                containerWebView = new WebView(this.context);
            } catch (Exception e) {
                PointReporter.getInstance().trackEvent("WebView_Init_Error");
                return;
            }
            WebSettings webSettings = containerWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(false);
            // Replaces the whole default user agent with the string from buildUserAgent.
            webSettings.setUserAgentString(buildUserAgent());
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            // These headers go only with this first load; a reused cached view is not reloaded, so
            // it keeps whatever it loaded before. Without a user session, the token, language and
            // device-info headers are empty strings.
            HashMap<String, String> headersMap = new HashMap<>();
            UserSession userSession = AppContextHolder.getUserSession();
            headersMap.put("x-authorization", userSession != null
                    ? userSession.getToken() : "");
            headersMap.put("x-lx-device", "Android");
            headersMap.put("x-lx-uuid",
                    Settings.System.getString(this.context.getContentResolver(),
                            "android_id"));
            headersMap.put("accept-language",
                    userSession != null ? userSession.getLanguage() : "");
            headersMap.put("x-device-info",
                    userSession != null ? userSession.getDeviceId() : "");
            containerWebView.loadUrl(this.url, headersMap);
            PointReporter.getInstance().trackEventData("webView_loadUrl_2", this.url);
        }
        else
        {
            // A cached view can still sit in an earlier fragment's container, and addView rejects
            // a view that already has a parent, so it is detached first.
            if (containerWebView.getParent()!= null) {
                ((ViewGroup) containerWebView.getParent()).removeView(containerWebView);
            }
        }
        webContainer.addView(containerWebView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Built fresh even for a reused view, so page events update this fragment's progress bar,
        // refresh layout and back button and not those of the instance that first created the
        // view.
        this.webViewClient = new SupportWidgetWebViewClient(
                this, containerWebView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load it hides the progress bar, runs the email prefill for type
                // 1, stops a running refresh, and shows the back button only when there is
                // history.
                super.onPageFinished(view, url);
                WebViewFragment.getProgressBar(WebViewFragment.this)
                        .setVisibility(View.GONE);
                if (WebViewFragment.getPageType(WebViewFragment.this) == 1)
                    WebViewFragment.getWebViewClient(WebViewFragment.this).injectEmailPrefill();
                if (WebViewFragment.getRefreshLayout(WebViewFragment.this) != null
                        && WebViewFragment.getRefreshLayout(
                        WebViewFragment.this).isRefreshing())
                    WebViewFragment.getRefreshLayout(WebViewFragment.this).finishRefresh();
                WebViewFragment.getBackButton(WebViewFragment.this).setVisibility(
                        view.canGoBack() ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Shows the progress bar before each navigation that the page starts;
                // onPageFinished hides it again.
                WebViewFragment.getProgressBar(WebViewFragment.this).show();
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        // The chrome client and the bridge are attached on every setup, so activity results and
        // script messages reach this instance; the bridge is exposed to page script as
        // window.appBridge.
        chromeClient = new ContextFileChooserChromeClient(this.context);
        containerWebView.setWebChromeClient(chromeClient);
        containerWebView.setWebViewClient(this.webViewClient);
        containerWebView.addJavascriptInterface(new JsBridge(), "appBridge");
        this.webView = containerWebView;
    }

    private String buildUserAgent() {
        // Joins the app version and device UDID after a fixed prefix, with single spaces between
        // the parts.
        return "DravadexApp Android " + DeviceInfo.getInstance().getAppInfo().appVersion + " " + DeviceInfo.getInstance().getUdid();
    }

    /**
     * Ignores the message when there is no WebView or when the page's current URL fails
     * DomainConfig.isAllowedUrl. Malformed JSON throws JSONException, which the JsBridge handler
     * catches and logs.
     */
    private void handleJsData(String jsonData) throws JSONException {
        if (DEBUG) {
            getLogger().upload().debug("handleJSData: %s", jsonData);
        }
        if (this.webView == null || !DomainConfig.isAllowedUrl(this.webView.getUrl())) {
            return;
        }
        if(jsonData != null){
            PointReporter.getInstance().trackEventData("webView_handle_js_2", jsonData);
        }

        JSONObject jsonObj = new JSONObject(jsonData);
        // optString returns "" for a missing type, so such a message falls through to the final
        // branch and opens a web activity.
        String type = jsonObj.optString("type");
        Object id = jsonObj.opt("id");
        JSONObject payloadObj = jsonObj.optJSONObject("payload");
        String viewPath = "";
        JSONObject viewParams = null;
        if (payloadObj != null) {
            viewPath = payloadObj.optString("viewPath");
            if (payloadObj.has("params")) {
                // getJSONObject throws if "params" is present but is not a JSON object.
                viewParams = payloadObj.getJSONObject("params");
            }

            if (payloadObj.has("token")) {
                String token = payloadObj.getString("token");
                // Only a non-empty token overwrites the one held by WebManager; it is stored
                // before dispatch, so a WebPageReady reply in the same message already carries it.
                if (!TextUtils.isEmpty(token))
                    WebManager.getInstance().setToken(token);
            }
        }
        // For example, {"type":"OpenAppView","payload":{"viewPath":"p","params":{}}} routes
        // natively to "p", while any type other than OpenAppView and WebPageReady opens viewPath
        // in a new WebViewActivity.
        if (type.equals("OpenAppView")) {
            RouteFacade.route(this.context, viewPath, "", viewParams);
        } else if (type.equals("WebPageReady")) {
            sendMessageToJs(id, type);
        } else {
            WebViewActivity.start(this.context, "", viewPath);
        }
    }

    /**
     * Answers the page with {id, type, payload}, echoing the request's id and type so the page can
     * match the reply. The payload holds the token, device id, version, device name, session id
     * and app language.
     */
    private void sendMessageToJs(Object messageId, String messageType) {
        AppInfo appInfo = DeviceInfo.getInstance().getAppInfo();
        HashMap dataMap = new HashMap();
        dataMap.put("token", WebManager.getInstance().getToken());
        dataMap.put("x-lx-uuid", Settings.System.getString(this.context.getContentResolver(), "android_id"));
        // Strips the "dev" marker from the version, so "1.4.0dev" is sent as "1.4.0".
        dataMap.put("version", appInfo.appVersion.contains("dev") ? appInfo.appVersion.replace("dev", "") : appInfo.appVersion);
        dataMap.put("x-lx-device", "Android");
        dataMap.put("session", this.session);
        dataMap.put("lang", LanguageSetting.getAppLocale().getLanguage());
        new JSONObject(dataMap).toString();
        JSONObject messageJson = new JSONObject();
        try {
            messageJson.accumulate("id", messageId);
            messageJson.accumulate("type", messageType);
            messageJson.accumulate("payload", new JSONObject(dataMap));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The JSON is passed to the page's onMessage handler as a single-quoted string literal.
        String script = "window.appBridge.onMessage('" + messageJson + "')";
        if (DEBUG) {
            getLogger().upload().debug("postValueToJs, script = %s", script);
        }
        PointReporter.getInstance().trackEventData("web_bridge_evaluate_2", script);
        // The script's return value is only logged.
        this.webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                getLoggerForValue(WebViewFragment.this).debug("onReceiveValue: " + value);
            }
        });
    }

    /**
     * Exposed to page script under the name appBridge. WebView calls its annotated methods on a
     * background thread, so each message is handed to a main-thread handler before it touches
     * views.
     */
    public class JsBridge {
        public Handler handler = new MainThreadHandler("WebViewActivity", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every message, whatever its what code, is treated as a JSON string; any
                // exception while handling it is logged and the message still counts as handled.
                try {
                    WebViewFragment.dispatchJsData(WebViewFragment.this, (String) msg.obj);
                } catch (Exception e) {
                    WebViewFragment.getLoggerForError(WebViewFragment.this)
                                  .errorWith(e, "handleMessage error: %s", msg);
                }
                return true;
            }
        });

        @SuppressLint("JavascriptInterface")
        public JsBridge() {}

        /**
         * Callable from the page as appBridge.postMessage(json); it only queues the string, and
         * parsing happens later on the main thread.
         */
        @android.webkit.JavascriptInterface
        public void postMessage(String jsonStr) {
            if (WebViewFragment.DEBUG) {
                WebViewFragment.getLoggerForPost(WebViewFragment.this)
                              .upload().debug("handleJSData postMessage: %s", jsonStr);
            }
            this.handler.obtainMessage(256, jsonStr).sendToTarget();
        }
    }
}
