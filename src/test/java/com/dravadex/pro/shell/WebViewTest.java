/*
 * Robolectric tests of WebViewActivity and its helpers. open builds the screen's intent with the
 * title "Rewards", launches it and returns the Robolectric shadow of its WebView, which records
 * the last URL and headers loaded. postFromPage calls the object registered as "appBridge" the way
 * page script would, then lets 100 ms pass so the message is handled before any assertion. The
 * tests cover session headers and bridge messages for the app's own URL compared with another
 * site, reopening the share menu, the file chooser through both the activity's chrome client and
 * ContextFileChooserChromeClient, and a kept page that moves to a new screen.
 */
package com.dravadex.pro.shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListPopupWindow;

import com.dravadex.pro.start.Host;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.web.ContextFileChooserChromeClient;
import com.dravadex.pro.ui.web.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

import alert.UserManagerProvider;
import app.config.DomainConfig;
import appconfig.ExtraKeys;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @After
    public void close() {
        Host.close();
    }

    private static ShadowWebView open(String url) {
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "Rewards", url);
        WebView page = WebViewActivity.getWebView(Host.launch(WebViewActivity.class, intent));
        return shadowOf(page);
    }

    /**
     * The cast to JsBridge means the registered interface must be that class, or the call fails
     * before postMessage runs.
     */
    private static void postFromPage(ShadowWebView page, String message) {
        ((WebViewActivity.JsBridge) page.getJavascriptInterface("appBridge")).postMessage(message);
        Host.pass(100);
    }

    @Test(timeout = 120000)
    public void theAppsPagesGetTheSessionAndCanOpenScreens() {
        Host.logIn("webpage");
        ShadowWebView page = open(DomainConfig.getRewardsUrl());
        assertEquals(DomainConfig.getRewardsUrl(), page.getLastLoadedUrl());
        Map<String, String> headers = page.getLastAdditionalHttpHeaders();
        // The app's own page gets the logged-in token in x-authorization and "Android" in
        // x-lx-device.
        assertEquals(UserManagerProvider.getInstance().getToken(), headers.get("x-authorization"));
        assertEquals("Android", headers.get("x-lx-device"));

        postFromPage(page, "{\"type\":\"OpenAppView\",\"payload\":{\"viewPath\":\"market\"}}");
        // The "market" view path starts MainTabActivity with tab index 1. The -1 default makes a
        // missing extra fail the check.
        assertEquals(1, Host.started(MainTabActivity.class).getIntExtra(ExtraKeys.mainTabIndex, -1));
    }

    @Test(timeout = 120000)
    public void otherSitesGetNoSessionAndNoBridge() {
        Host.logIn("othersite");
        ShadowWebView page = open("https://example.org/offer");
        // An outside URL loads without the x-authorization header.
        assertFalse(page.getLastAdditionalHttpHeaders().containsKey("x-authorization"));

        postFromPage(page, "{\"type\":\"OpenAppView\",\"payload\":{\"viewPath\":\"market\"}}");
        // The same OpenAppView message from an outside page starts no main screen.
        assertNull(Host.started(MainTabActivity.class));
    }

    @Test(timeout = 120000)
    public void theMenuOpensAgainAfterATapOutsideClosedIt() {
        Host.logIn("webmenu");
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "Rewards", "https://example.org/offer")
                .putExtra("is_share", true);
        WebViewActivity activity = Host.launch(WebViewActivity.class, intent);
        activity.menuButton.performClick();
        // getMenuPopup exposes the screen's ListPopupWindow, and the same object is checked again
        // after the outside dismiss.
        ListPopupWindow menu = WebViewActivity.getMenuPopup(activity);
        assertTrue(menu.isShowing());
        // a tap outside closes the popup window itself, not through the list popup's dismiss
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        activity.menuButton.performClick();
        // The second click must show the popup again, even though its window was closed behind the
        // list popup's back.
        assertTrue(menu.isShowing());
    }

    /** A page's single-file input that takes PDFs, as WebView describes it. */
    private static WebChromeClient.FileChooserParams pdfInput() {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                // MODE_OPEN asks for a single file, so one URI is expected back.
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"application/pdf"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                // This is the content intent WebView would offer for the input. The test then
                // expects the screen to start an ACTION_CHOOSER intent.
                return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/pdf");
            }
        };
    }

    /** A page's file input opens the system chooser, and the file picked there reaches the page. */
    @Test(timeout = 120000)
    public void aFilePickedForThePagesUploadReachesThePage() {
        Host.logIn("uploader");
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "Rewards", DomainConfig.getRewardsUrl());
        WebViewActivity activity = Host.launch(WebViewActivity.class, intent);
        // A one-cell array lets the lambda store the callback's URIs, because captured locals must
        // be effectively final.
        Uri[][] received = new Uri[1][];
        // A true return means the client takes the callback and will answer it later.
        boolean shown = shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, uris -> received[0] = uris, pdfInput());
        assertTrue(shown);
        // The chooser is started for a result, and its intent and request code are taken from the
        // activity's shadow.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // Any content URI works here; the test only checks that the same URI reaches the page
        // unchanged.
        Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        // receiveResult sends RESULT_OK with this data back through the activity, which must hand
        // the callback a one-element array holding the URI.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received[0]);
    }

    /** WebViewFragment's client, made with its screen, opens the same chooser, and the file picked reaches the page. */
    @Test(timeout = 120000)
    public void theFragmentsFileInputOpensTheChooserToo() {
        Host.logIn("tabuploader");
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "Rewards", DomainConfig.getRewardsUrl());
        WebViewActivity screen = Host.launch(WebViewActivity.class, intent);
        // The client is built with the screen as its context, so the chooser is expected to start
        // from that activity, as the next lines check.
        ContextFileChooserChromeClient client = new ContextFileChooserChromeClient(screen);
        Uri[][] received = new Uri[1][];
        assertTrue(client.onShowFileChooser(screen.webView, uris -> received[0] = uris, pdfInput()));
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/12");
        // Here the result goes straight to the client with the chooser's request code, and true
        // means it claimed the result.
        assertTrue(client.handleActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(file)));
        assertArrayEquals(new Uri[]{file}, received[0]);
    }

    /** A page kept for reuse (business 1) shows again on the next screen, which it is then bound to. */
    @Test(timeout = 120000)
    public void aKeptPageReopensOnTheNewScreen() {
        Host.logIn("keptpage");
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "Rewards", DomainConfig.getRewardsUrl())
                .putExtra("url_business", 1);
        // buildActivity is used instead of Host.launch so that the controller can drive the first
        // screen through pause, stop and destroy.
        ActivityController<WebViewActivity> left = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebView page = left.get().webView;
        // finish comes before the lifecycle teardown, as when a user leaves the screen.
        left.get().finish();
        left.pause().stop().destroy();

        WebViewActivity again = Host.launch(WebViewActivity.class, intent);
        // The second screen must hold the very same WebView object, not a new one.
        assertSame(page, again.webView);
        Context bound = page.getContext();
        // The page's context can be wrapped, so wrappers are peeled until an Activity appears. A
        // context that is neither would make the cast fail.
        while (!(bound instanceof Activity)) {
            bound = ((ContextWrapper) bound).getBaseContext();
        }
        // The page is bound to the new screen, not to the destroyed one.
        assertSame(again, bound);
    }
}
