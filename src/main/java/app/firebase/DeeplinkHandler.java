package app.firebase;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.braze.IBrazeDeeplinkHandler;
import com.braze.enums.Channel;
import com.braze.ui.actions.UriAction;
import com.dravadex.pro.DravadexApplication;
import com.dravadex.pro.ui.web.WebViewActivity;

import app.navigation.UrlRouter;

import org.json.JSONException;
import org.json.JSONObject;

public class DeeplinkHandler implements IBrazeDeeplinkHandler {
    @Override
    public UriAction createUriActionFromUri(Uri uri, Bundle extras, boolean openInWebView, Channel channel) {
        // Always returns null, so a Uri given in this form never produces an action here.
        return null;
    }

    @Override
    public UriAction createUriActionFromUrlString(String url, Bundle extras, boolean openInWebView, Channel channel) {
        if (!(null == url || url.isEmpty())) {
            Uri uri = Uri.parse(url);
            if (url.startsWith("http://") || url.startsWith("https://")) {
                WebViewActivity.start(DravadexApplication.getAppContext(), "", url);
                return null;
            }
            // The openInWebView argument is ignored; the action is always built with false.
            return new UriAction(uri, extras, false, channel);
        }
        return null;
    }

    @Override
    public int getIntentFlags(IntentFlagPurpose intentFlagPurpose) {
        return 0;
    }

    @Override
    public void gotoUri(Context context, UriAction uriAction) {
        uriAction.getUri().toString();
        String content = uriAction.getUri().toString();
        if (content.startsWith("dravadex://")) {
            JSONObject jsonObj = new JSONObject();
            // Drops the "dravadex://" prefix matched above. The query string is then cut off,
            // leaving only the route path.
            String spath = content.substring("dravadex://".length());
            Uri uri = Uri.parse(content);
            int index = spath.indexOf("?");
            if (index != -1) {
                spath = spath.substring(0, index);
            }

            String query = uri.getQuery();

            if (!(query == null || query.isEmpty())) {
                String[] chunks = query.split("&");

                for (String chunk : chunks) {
                    // Only exact key=value pairs are kept. "a=1&b&c=x=y" yields just {"a":"1"}.
                    // For a repeated key, the later pair overwrites the earlier one.
                    String[] keyValue = chunk.split("=");
                    if (keyValue.length == 2) {
                        try {
                            jsonObj.put(keyValue[0], keyValue[1]);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
            // trim() removes stray whitespace left around the path. The second argument is always
            // an empty string.
            UrlRouter.routePath(context, spath.trim(), "", jsonObj);
        }
    }
}
