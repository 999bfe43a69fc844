// Stand-in for the Zendesk SDK's Zendesk entry point (zendesk.android:zendesk-android), which is
// not served on Maven Central. The support-chat service can't be had: initialize succeeds when a
// channel key is given and fails without one (the app's native key library holds no keys here);
// login and logout are accepted locally and verify nothing; no events are ever raised.
package zendesk.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import zendesk.android.events.ZendeskEventListener;
import zendesk.android.messaging.Messaging;
import zendesk.android.messaging.MessagingFactory;

public class Zendesk {

    public static final Companion Companion = new Companion();

    private static Zendesk instance = new Zendesk(null);
    private static ZendeskAuthenticationDelegate authenticationDelegate;

    private final Messaging messaging;
    private final List<ZendeskEventListener> listeners = new ArrayList<>();
    private ZendeskUser currentUser;

    private Zendesk(Messaging messaging) {
        this.messaging = messaging != null ? messaging : context -> { };
    }

    public static void initialize(Context context, String channelKey, SuccessCallback<Zendesk> successCallback,
                                  FailureCallback<Throwable> failureCallback, MessagingFactory messagingFactory) {
        if (TextUtils.isEmpty(channelKey)) {
            failureCallback.onFailure(new IllegalArgumentException("Invalid channel key"));
            return;
        }
        instance = new Zendesk(messagingFactory != null ? messagingFactory.create() : null);
        successCallback.onSuccess(instance);
    }

    /**
     * Before a successful initialize this is an instance whose messaging does nothing.
     */
    public static Zendesk getInstance() {
        return instance;
    }

    public Messaging getMessaging() {
        return messaging;
    }

    public void addEventListener(ZendeskEventListener listener) {
        listeners.add(listener);
    }

    public void loginUser(String jwt, SuccessCallback<ZendeskUser> successCallback, FailureCallback<Throwable> failureCallback) {
        if (TextUtils.isEmpty(jwt)) {
            failureCallback.onFailure(new IllegalArgumentException("Invalid JWT"));
            return;
        }
        currentUser = new ZendeskUser(ZendeskAuthenticationType.Jwt);
        successCallback.onSuccess(currentUser);
    }

    public void logoutUser(SuccessCallback<Unit> successCallback, FailureCallback<Throwable> failureCallback) {
        currentUser = null;
        successCallback.onSuccess(Unit.INSTANCE);
    }

    /**
     * Gives null while no user is logged in.
     */
    public void getCurrentUser(SuccessCallback<ZendeskUser> callback) {
        callback.onSuccess(currentUser);
    }

    public static final class Companion {
        private Companion() {
        }

        public void setAuthenticationDelegate(ZendeskAuthenticationDelegate delegate) {
            authenticationDelegate = delegate;
        }
    }
}
