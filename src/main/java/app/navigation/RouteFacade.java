/*
 * Static entry point that forwards its app page, web page and params unchanged to
 * UrlRouter.routePath, which does all the routing.
 */
package app.navigation;

import android.content.Context;

import org.json.JSONObject;

public class RouteFacade {
    public static void route(Context ctx, String appPage, String webPage, JSONObject params) {
        UrlRouter.routePath(ctx, appPage, webPage, params);
    }
}
