// Stand-in for the Zendesk messaging SDK's DefaultMessagingFactory
// (zendesk.messaging:messaging-android), which is not served on Maven Central. The support-chat
// service can't be had, so its Messaging opens no chat screen.
package zendesk.messaging.android;

import android.content.Context;

import zendesk.android.messaging.Messaging;
import zendesk.android.messaging.MessagingFactory;

public class DefaultMessagingFactory implements MessagingFactory {

    @Override
    public Messaging create() {
        return new Messaging() {
            @Override
            public void showMessaging(Context context) {
            }
        };
    }
}
