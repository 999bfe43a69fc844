/*
 * Shows a web page in a WebView under a header with title, back, refresh, share and menu controls,
 * set up from intent extras that the static start helpers build. For business values 1 and 2, the
 * WebView is parked in static fields when the screen stops. The next screen with the same business
 * takes it over within five minutes, so the page stays loaded. Pages on allowed URLs get
 * JavaScript and a bridge named appBridge. Messages posted to the bridge move to the main thread
 * and are parsed in handleJsData; they may close the screen, route into the app, store a token or
 * trigger a reply through postValueToJs.
 */
package com.dravadex.pro.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dravadex.pro.base.BaseActivity;
import com.dravadex.pro.manager.setting.model.LanguageSetting;
import com.dravadex.pro.point.PointReporter;

import resources.DrawableIds;
import resources.LayoutIds;
import app.resources.ResourceIds;
import resources.StringIds;

import base.AppContextHolder;
import core.UserSession;

import compat.ColorUtil;

import app.device.AppInfo;
import app.device.DeviceInfo;

import app.navigation.RouteFacade;

import app.config.DomainConfig;

import app.ui.ImageLoader;

import app.social.comments.TextListAdapter;

import app.moderation.SidebarListPopup;

import workthread.MainThreadHandler;

import logging.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    public static final boolean DEBUG = AppLog.isEnabled();

    /**
     * Static accessors that PopupItemClickListener uses to reach the popup, progress bar, WebView
     * and url of the screen it serves.
     */
    public static ListPopupWindow getMenuPopup(WebViewActivity activity) {
        return activity.menuPopup;
    }

    public static LinearProgressIndicator getProgressBar(WebViewActivity activity) {
        return activity.progressBar;
    }

    public static WebView getWebView(WebViewActivity activity) {
        return activity.webView;
    }

    public static String getUrl(WebViewActivity activity) {
        return activity.url;
    }

    /**
     * Business 0 never matches isCacheable, so these pages always get a fresh WebView.
     */
    public static void start(Context context, String title, String url) {
        startWithBusiness(context, title, url, 0);
    }

    public static void startWithBusiness(Context context, String title, String url, int business) {
        if (DEBUG) {
            AppLog.withTag("WebViewActivity").debug("start, title=%s, url=%s, business=%s", title, url, business);
        }

        Intent intent = createIntent(context, title, url);
        intent.putExtra("url_business", business);
        context.startActivity(intent);
    }

    /**
     * Sets is_share, which makes setupWebView swap the back icon and refresh button for the share
     * and menu buttons.
     */
    public static void startWithShare(Context context, String title, String url, int business, boolean share) {
        if (DEBUG) {
            AppLog.withTag("WebViewActivity").debug("start, title=%s, url=%s, business=%s", title, url, business);
        }

        Intent intent = createIntent(context, title, url);
        intent.putExtra("is_share", share);
        intent.putExtra("url_business", business);
        context.startActivity(intent);
    }

    public static void startShare(Context context, String title, String url, boolean share) {
        startWithShare(context, title, url, 0, share);
    }

    /**
     * No business extra is set, so onCreate reads 0. Passing needToken false stops postValueToJs
     * from answering the page.
     */
    public static void startWithToken(Context context, String title, String url, boolean share, boolean needToken) {
        Intent intent = createIntent(context, title, url);
        intent.putExtra("is_share", share);
        intent.putExtra("is_token", needToken);
        context.startActivity(intent);
    }

    /**
     * Tries Chrome first. If no activity resolves for that package, the package is cleared so the
     * system picks a browser. Any failure, such as no app for the url, is caught and printed.
     */
    public static void openInChrome(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.chrome");
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                // Chrome 不存在，交给系统默认的浏览器
                intent.setPackage(null);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is not an
     * Activity, such as the application context.
     */
    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url_title", title);
        intent.putExtra("url_address", url);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Shared by all instances: onStop writes them, and getCachedWebView reads or clears them. A
     * parked WebView keeps its last parent and context until the next screen detaches and rebinds
     * it.
     */
    public static WebView cachedWebView;
    public static int cachedBusiness;
    public static long cachedAt;

    /**
     * Five minutes, that is 300000 ms, measured on the elapsedRealtime clock.
     */
    public static final long CACHE_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(5);

    public String url;
    public String title;
    public int business;
    public boolean share = false;
    /**
     * Random for each screen instance; postValueToJs sends it to the page as the session header.
     */
    public String sessionId = "";

    public WebView webView;
    public SslErrorWebViewClient webViewClient;
    public ActivityFileChooserChromeClient fileChooserClient;
    public LinearProgressIndicator progressBar;
    public TextView titleView;
    public View refreshButton;
    public ImageView shareButton;
    public ImageView menuButton;
    public ImageView backButton;

    /**
     * Defaults to true when the is_token extra is absent.
     */
    public boolean needToken = true;

    public ArrayList<String> menuItems = new ArrayList<>();

    /**
     * Built lazily on the first menu tap and reused afterwards.
     */
    public ListPopupWindow menuPopup;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before setupWebView runs, because it depends on url, title, business and
        // share.
        url = getIntent().getStringExtra("url_address");
        title = getIntent().getStringExtra("url_title");
        business = getIntent().getIntExtra("url_business", 0);
        share = getIntent().getBooleanExtra("is_share", false);
        needToken = getIntent().getBooleanExtra("is_token", true);
        sessionId = ImageLoader.randomUuid();

        if (DEBUG) {
            getLogger().debug("mTitle=%s, mUrl=%s, mBusiness=%s", title, url, business);
        }

        setContentView(LayoutIds.activity_web_view);

        // The order here fixes the positions PopupItemClickListener handles: 0 is refresh, 1 is
        // open in browser.
        menuItems.add(getResources().getString(StringIds.web_menu_refresh));
        menuItems.add(getResources().getString(StringIds.web_menu_open_browser));

        setupWebView();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Parks the view at every stop, not only on exit, so a later screen for business 1 or 2
        // can reuse the live page; resetting cachedAt restarts the five-minute window.
        if (isCacheable()) {
            cachedWebView = webView;
            cachedAt = SystemClock.elapsedRealtime();
            cachedBusiness = business;
        }
    }

    public final boolean isCacheable() {
        return business == 1 || business == 2;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        progressBar = findViewById(ResourceIds.web_progress);
        titleView = findViewById(ResourceIds.web_title);
        refreshButton = findViewById(ResourceIds.web_refresh);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        findViewById(ResourceIds.web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backButton = findViewById(ResourceIds.web_back_icon);
        shareButton = findViewById(ResourceIds.web_share);
        menuButton = findViewById(ResourceIds.web_more);

        // Share mode shows share and menu and hides the back icon and refresh; the other mode does
        // the reverse. The web_back view handles back in both modes.
        if (share) {
            shareButton.setVisibility(View.VISIBLE);
            menuButton.setVisibility(View.VISIBLE);

            backButton.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.GONE);
            menuButton.setVisibility(View.GONE);

            backButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        menuButton.setOnClickListener(v -> showMenu(v));
        // Rotation is reset to 0 before animating to 360, so each tap spins a full turn again.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButton.setRotation(0);
                refreshButton.animate().rotation(360).setDuration(800).start();
                progressBar.setVisibility(View.VISIBLE);
                // The field is assigned only at the end of setupWebView, so it can still be null
                // here.
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        shareButton.setOnClickListener(v -> shareUrl(v));

        ViewGroup webviewContainer = findViewById(ResourceIds.web_container);
        WebView webView = getCachedWebView();

        if (DEBUG) {
            getLogger().debug("cached webview: %s", webView);
        }

        // A fresh WebView gets settings, headers and the first load. A cached one skips all of
        // that and keeps its current page.
        if (webView == null) {
            try {
                // Creating a WebView can throw. The failure is reported and the screen closes.
                // The wrapper lets a later instance that reuses it put its own context in place.
                webView = new WebView(new MutableContextWrapper(this));
            } catch (Exception e) {
                PointReporter.getInstance().trackEventData("webview_error", "message:" + e.getMessage());
                finish();
                return;
            }

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            WebSettings settings = webView.getSettings();

            // Only allowed URLs get JavaScript, DOM storage and the versioned user agent; other
            // pages get a bare user agent and no script.
            if (DomainConfig.isAllowedUrl(url)) {
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);

                settings.setUserAgentString(buildUserAgent());

                settings.setDatabaseEnabled(true);
                settings.setDomStorageEnabled(true);
            } else {
                settings.setUserAgentString("DravadexApp Android");
            }

            settings.setSupportMultipleWindows(false);

            settings.setCacheMode(WebSettings.LOAD_DEFAULT);

            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

            settings.setLoadWithOverviewMode(true);

            settings.setUseWideViewPort(true);

            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);

            settings.setSaveFormData(false);
            settings.setGeolocationEnabled(false);

            HashMap<String, String> extraHeaders = new HashMap<>();

            // Internal URLs load with session headers. With no session, the auth, language and
            // device headers are sent as empty strings. Other URLs load with an empty header map.
            if (DomainConfig.isInternalUrl(url)) {
                UserSession session = AppContextHolder.getUserSession();

                String authorization = session != null ? session.getToken() : "";

                extraHeaders.put("x-authorization", authorization);
                extraHeaders.put("x-lx-device", "Android");
                extraHeaders.put("x-lx-uuid", Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                extraHeaders.put("accept-language", session != null ? session.getLanguage() : "");
                extraHeaders.put("x-device-info", session != null ? session.getDeviceId() : "");
            }

            webView.loadUrl(url, extraHeaders);

            PointReporter.getInstance().trackEventData("webView_loadUrl", url);
        } else {
            // Detached first because a view can have only one parent, and addView below would
            // throw otherwise.
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            // Bound to this activity from now on, no longer to the one that made or last showed it.
            ((MutableContextWrapper) webView.getContext()).setBaseContext(this);
        }

        webviewContainer.addView(webView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The clients and the bridge are attached on both paths, so a reused WebView reports to
        // this screen's progress bar and handlers rather than to the stopped one.
        webViewClient = new SslErrorWebViewClient(this, webView) {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);

                // Business 1 pages get the email prefill after every finished load, reloads
                // included.
                if (business == 1) {
                    webViewClient.injectEmailPrefill();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                super.onPageStarted(view, url, bitmap);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }
        };

        fileChooserClient = new ActivityFileChooserChromeClient(this);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // The page title fills the header only when no url_title extra was given.
                if (TextUtils.isEmpty(WebViewActivity.this.title)) {
                    titleView.setText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // The chooser result comes back through onActivityResult, which passes it to
                // fileChooserClient first.
                return fileChooserClient.onShowFileChooser(view, filePathCallback, fileChooserParams);
            }
        });

        webView.setWebViewClient(webViewClient);


        // Pages call window.appBridge.postMessage, and postValueToJs replies through
        // window.appBridge.onMessage.
        webView.addJavascriptInterface(new JsBridge(), "appBridge");

        this.webView = webView;
    }

    private void showMenu(View v) {
        if (menuPopup == null) {
            menuPopup = new SidebarListPopup(this);
            menuPopup.setBackgroundDrawable(ColorUtil.getDrawable(this, DrawableIds.bg_popup_menu));

            // The menu width is the widest item's unconstrained measured width plus 20 pixels; for
            // example, items of 180 and 240 px give a 260 px popup.
            int max = 0;

            for (String item : menuItems) {
                TextView text = (TextView) View.inflate(this, LayoutIds.item_popup_menu_text, null);
                text.setText(item);
                text.measure(0, 0);
                max = Math.max(max, text.getMeasuredWidth());
            }

            menuPopup.setAdapter(createAdapter(menuItems, this, max));
            menuPopup.setAnchorView(v);
            menuPopup.setVerticalOffset(30);
            menuPopup.setWidth(max + 20);
        }

        // A tap while the popup is shown closes it; otherwise it opens anchored to the tapped
        // view.
        menuPopup.setOnItemClickListener(new PopupItemClickListener(this));

        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        } else {
            menuPopup.show();
        }
    }

    private void shareUrl(View v) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares the url from the extras, not whatever page the WebView has since moved to.
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, "Share to"));
    }

    /**
     * 为了接收JS传过来的字符串参数
     */
    public class JsBridge {
        /**
         * JavascriptInterface methods run on a WebView background thread, so postMessage hands the
         * string to this main-thread handler. Parse or handling errors are logged, and the message
         * still counts as handled.
         */
        public Handler handler = new MainThreadHandler("WebViewActivity", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    dispatchJsData(WebViewActivity.this, (String) msg.obj);
                } catch (Exception e) {
                    getLogger().errorWith(e, "handleMessage error: %s", msg);
                }

                return true;
            }
        });

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        public void postMessage(String data) {
            if (DEBUG) {
                getLogger().upload().debug("handleJSData postMessage: %s", data);
            }

            handler.obtainMessage(0x100, data).sendToTarget();
        }
    }

    public static void dispatchJsData(WebViewActivity host, String data) throws JSONException {
        host.handleJsData(data);
    }

    /**
     * Expects JSON like
     * {"type":"OpenAppView","id":1,"payload":{"viewPath":"...","params":{},"token":"..."}}.
     * Messages are dropped unless the page now shown is an allowed URL.
     */
    public final void handleJsData(String data) throws JSONException {
        if (DEBUG) {
            getLogger().upload().debug("handleJSData: %s", data);
        }

        if (webView == null || !DomainConfig.isAllowedUrl(webView.getUrl())) {
            return;
        }

        if (data != null) {
            PointReporter.getInstance().trackEventData("webView_handle_js", data);
        }

        JSONObject json = new JSONObject(data);

        String type = json.optString("type");
        Object id = json.opt("id");

        JSONObject payload = json.optJSONObject("payload");

        String viewPath = "";
        JSONObject params = null;

        if (payload != null) {
            viewPath = payload.optString("viewPath");

            if (payload.has("params")) {
                params = payload.getJSONObject("params");
            }


            // A non-empty token is stored whatever the message type.
            if (payload.has("token")) {
                String token = payload.getString("token");

                if (!TextUtils.isEmpty(token)) {
                    WebManager.getInstance().setToken(token);
                }
            }
        }

        // A missing type reads as an empty string and matches none of the branches.
        if (type.equals("CloseWebView")) {
            finish();
        } else if (type.equals("OpenAppView")) {
            RouteFacade.route(this, viewPath, "", params);
        } else if (type.equals("WebPageReady")) {
            // The reply echoes the request's id and type.
            postValueToJs(id, type);
        }
    }

    /**
     * Sends the page a JSON string of the form {id, type, payload: headers}. The headers carry the
     * web token (empty when there is none), device id, app version, device name, session id and
     * app language.
     */
    public final void postValueToJs(Object id, String type) {
        AppInfo appInfo = DeviceInfo.getInstance().getAppInfo();

        HashMap<String, String> headers = new HashMap<>();

        headers.put("token", WebManager.getInstance().getToken());
        headers.put("x-lx-uuid", Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        // Every occurrence of dev is removed from the version, so 2.4.0dev becomes 2.4.0.
        headers.put("version", appInfo.appVersion.contains("dev") ? appInfo.appVersion.replace("dev", "") : appInfo.appVersion);
        headers.put("x-lx-device", "Android");
        headers.put("session", sessionId);
        headers.put("lang", LanguageSetting.getAppLocale().getLanguage());

        String headersJson = new JSONObject(headers).toString();

        JSONObject payload = new JSONObject();

        try {
            payload.accumulate("id", id);
            payload.accumulate("type", type);
            payload.accumulate("payload", new JSONObject(headers));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These checks run after the payload is built. When the screen was started without a
        // token, or the page is no longer an allowed URL, the page gets no reply.
        if (!needToken) {
            return;
        }

        if (webView == null || !DomainConfig.isAllowedUrl(webView.getUrl())) {
            return;
        }

        // 以 JS 字符串字面量传入，避免内容中的引号破坏脚本
        String script = "window.appBridge.onMessage(" + JSONObject.quote(payload.toString()) + ")";

        // 日志和埋点中不带 token
        String token = headers.get("token");
        // Every occurrence of the token is replaced, so a token abc shows as *** in both the debug
        // log and the tracked event.
        String loggedScript = TextUtils.isEmpty(token) ? script : script.replace(token, "***");

        if (DEBUG) {
            getLogger().upload().debug("postValueToJs, script = %s", loggedScript);
        }

        PointReporter.getInstance().trackEventData("web_bridge_evaluate_1", loggedScript);

        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                getLogger().debug("onReceiveValue: " + value);
            }
        });
    }

    /**
     * Creates the adapter once and later only swaps its items; the max width is taken only when
     * the adapter is created.
     */
    public final ListAdapter createAdapter(List<String> data, Context context, int max) {
        if (menuAdapter == null) {
            menuAdapter = new TextListAdapter(data, context, -1, max);
        } else {
            menuAdapter.setItems(data);
        }
        return menuAdapter;
    }

    public TextListAdapter menuAdapter;


    /**
     * Hands a parked WebView only to a cacheable screen with the same business. For example, a
     * view parked at t=0 and asked for at 301000 ms exceeds 300000 ms, so the static reference is
     * dropped and null is returned.
     */
    public final WebView getCachedWebView() {
        if (!isCacheable()) {
            return null;
        }

        WebView webView = cachedWebView;

        if (webView != null &&
                business == cachedBusiness) {
            if ((SystemClock.elapsedRealtime() - cachedAt) > CACHE_TIMEOUT_MS) {
                webView = cachedWebView = null;
            }

            return webView;
        }

        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) {
            getLogger().debug("onActivityResult, requestCode=%s, resultCode=%s", requestCode, resultCode);
        }

        // Results consumed by the file chooser stop here; all others go to the base class.
        if (fileChooserClient.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The format is DravadexApp Android, then the app version, then the device udid, separated by
     * spaces.
     */
    public final String buildUserAgent() {
        return "DravadexApp Android "
                + DeviceInfo.getInstance().getAppInfo().appVersion
                + " " + DeviceInfo.getInstance().getUdid();
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first and leaves the screen only when there is no history
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
