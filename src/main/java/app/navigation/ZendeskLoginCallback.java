/*
 * Completes the sign-in step of UrlRouter.openSupport: receives the result of the token request,
 * signs the user in to Zendesk with it, and then opens messaging. Messaging opens in every
 * outcome, whether the token request fails or the Zendesk login succeeds or fails, so support is
 * never blocked by sign-in problems.
 */
package app.navigation;

import android.content.Context;

import app.callback.RequestCallback;

import com.dravadex.pro.network.exception.DravadexException;

import zendesk.android.FailureCallback;
import zendesk.android.SuccessCallback;
import zendesk.android.Zendesk;
import zendesk.android.ZendeskUser;

public class ZendeskLoginCallback implements RequestCallback<String> {
    /**
     * Held so that the messaging screen can open after the async calls finish.
     */
    private final Context context;

    public ZendeskLoginCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onError(DravadexException e) {
        Zendesk.getInstance().getMessaging().showMessaging(context);
    }

    /**
     * The token string is passed to loginUser unchanged; both its success and its failure callback
     * end in the same showMessaging call.
     */
    @Override
    public void onSuccess(String result) {
        Zendesk.getInstance().loginUser(
                result,
                new SuccessCallback<ZendeskUser>() {
                    @Override
                    public void onSuccess(ZendeskUser data) {
                        Zendesk.getInstance().getMessaging().showMessaging(context);
                    }
                }, new FailureCallback<Throwable>() {
                    @Override
                    public void onFailure(Throwable e) {
                        Zendesk.getInstance().getMessaging().showMessaging(context);
                    }
                }
        );
    }

}
