/*
 * Receives VIEW intents, turns the link into a page name, the full URL and a JSON object of query
 * parameters, and passes them to UrlRouter. It finishes straight after onCreate, whether or not a
 * link was handled.
 */
package com.dravadex.pro.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dravadex.pro.base.BaseActivity;

import app.navigation.UrlRouter;

import org.json.JSONObject;

public class DeepLinkDispatcherActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Other actions, or a VIEW intent without data, lead straight to finish with no
        // navigation.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                handleDeepLink(uri);
            }
        }

        finish();
    }

    public final void handleDeepLink(Uri uri) {
        String path = uri.getPath();

        // A link without a path opens MainTabActivity instead of going through the router.
        if (path == null) {
            startActivity(new Intent(this, MainTabActivity.class));
            return;
        }

        String url = uri.toString();
        // The page is the last path segment: "/a/b/trade" gives "trade", while a trailing slash as
        // in "/a/" gives an empty page.
        String page = path.substring(path.lastIndexOf('/') + 1);

        JSONObject jsonParams = new JSONObject();
        try {
            // The encoded form is read, so keys and values stay percent-encoded in the JSON.
            String query = uri.getEncodedQuery();
            if (query != null) {
                // For "id=42&name=x&flag" the loop puts id 42 and name "x"; flag has a null value,
                // and org.json drops a key put with null. "a=b=c" keeps only "b".
                String[] pairs = query.split("&");
                for (String pair : pairs) {
                    String key = pair.split("=")[0];
                    String value = pair.split("=").length > 1 ? pair.split("=")[1] : null;

                    // A digit run beyond int range is kept as its string.
                    if (value != null && value.matches("\\d+")) {
                        try {
                            jsonParams.put(key, Integer.parseInt(value));
                        } catch (NumberFormatException e) {
                            jsonParams.put(key, value);
                        }
                    } else {
                        jsonParams.put(key, value);
                    }
                }
            }
            jsonParams.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        UrlRouter.routePath(this, page, url, jsonParams);
    }
}
