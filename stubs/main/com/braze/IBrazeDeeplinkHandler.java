// Stand-in for the Braze SDK's deep-link handler interface.
package com.braze;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.braze.enums.Channel;
import com.braze.ui.actions.UriAction;

/**
 * Declares the Braze deep-link handler callbacks; IntentFlagPurpose has no constants in this stub,
 * unlike the Braze SDK's enum.
 */
public interface IBrazeDeeplinkHandler {
    enum IntentFlagPurpose {
    }

    UriAction createUriActionFromUri(Uri uri, Bundle extras, boolean openInWebView, Channel channel);

    UriAction createUriActionFromUrlString(String url, Bundle extras, boolean openInWebView, Channel channel);

    int getIntentFlags(IntentFlagPurpose intentFlagPurpose);

    void gotoUri(Context context, UriAction uriAction);
}
