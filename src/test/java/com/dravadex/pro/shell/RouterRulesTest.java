/*
 * Robolectric tests of routing rules through UrlRouter.routePath() and the push link handler
 * DeeplinkHandler. Each route is followed from a plain Activity, and Host.started() reports the
 * intent that resulted, or null when nothing was started. Checks cover tab indexes, symbol
 * filtering, routes missing required parameters, unknown pages with and without a web path, and
 * how push links with schemes, queries or web URLs are treated.
 */
package com.dravadex.pro.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.braze.enums.Channel;
import com.braze.ui.actions.UriAction;
import com.dravadex.pro.start.Host;
import com.dravadex.pro.ui.main.MainTabActivity;
import com.dravadex.pro.ui.web.WebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config.DomainConfig;
import app.firebase.DeeplinkHandler;
import app.navigation.UrlRouter;
import appconfig.ExtraKeys;

@RunWith(RobolectricTestRunner.class)
public class RouterRulesTest {

    @After
    public void close() {
        Host.close();
    }

    /** The screen a link is followed from. */
    private final Activity app = Host.launch(Activity.class, null);

    private static JSONObject symbol(String symbol) throws Exception {
        return new JSONObject().put("symbol", symbol);
    }

    @Test(timeout = 120000)
    public void routesAreReadFromTheirNamesAndParams() throws Exception {
        // /home opens the main screen on tab 0.
        UrlRouter.routePath(app, "/home", "", null);
        assertEquals(0, Host.started(MainTabActivity.class).getIntExtra(ExtraKeys.mainTabIndex, -1));

        // The futures route keeps futures symbols only, and still opens the futures tab.
        UrlRouter.routePath(app, "contract/trade", "", symbol("sBTCUSDT"));
        Intent futures = Host.started(MainTabActivity.class);
        assertEquals(2, futures.getIntExtra(ExtraKeys.mainTabIndex, -1));
        assertEquals("", futures.getStringExtra(ExtraKeys.symbol));
        UrlRouter.routePath(app, "contract/trade", "", symbol("ETHUSDT"));
        assertEquals("ETHUSDT", Host.started(MainTabActivity.class).getStringExtra(ExtraKeys.symbol));

        // charts without a symbol opens nothing.
        UrlRouter.routePath(app, "charts", "", new JSONObject());
        // charts without a symbol starts nothing.
        assertNull(Host.started());

        // An unknown page opens its web page when it has one, else the main screen as it was.
        UrlRouter.routePath(app, "no_such_page", "en/news", null);
        // The web path is joined to DomainConfig.webBase with a slash.
        assertEquals(DomainConfig.webBase + "/en/news", Host.started(WebViewActivity.class).getStringExtra("url_address"));
        UrlRouter.routePath(app, "no_such_page", "", null);
        // With no web path the main screen opens with no tab index, so it keeps the tab it had.
        assertFalse(Host.started(MainTabActivity.class).hasExtra(ExtraKeys.mainTabIndex));
    }

    @Test(timeout = 120000)
    public void pushLinksDropTheirSchemeAndQuery() {
        DeeplinkHandler handler = new DeeplinkHandler();
        // The dravadex scheme and the from=push query are dropped, leaving market, which opens tab
        // 1.
        handler.gotoUri(app, new UriAction(Uri.parse("dravadex://market?from=push"), new Bundle(), false, Channel.PUSH));
        assertEquals(1, Host.started(MainTabActivity.class).getIntExtra(ExtraKeys.mainTabIndex, -1));

        // An https link handed to gotoUri starts nothing.
        handler.gotoUri(app, new UriAction(Uri.parse("https://prod.example/market"), new Bundle(), false, Channel.PUSH));
        assertNull(Host.started());

        // Web links open in the app's web view and give no action back.
        assertNull(handler.createUriActionFromUrlString("https://prod.example/en/promo", new Bundle(), true, Channel.PUSH));
        assertEquals("https://prod.example/en/promo", Host.started(WebViewActivity.class).getStringExtra("url_address"));
        UriAction action = handler.createUriActionFromUrlString("dravadex://wallet", new Bundle(), true, Channel.PUSH);
        // An app-scheme link is returned as an action with its URI unchanged.
        assertEquals("dravadex://wallet", action.getUri().toString());
    }
}
