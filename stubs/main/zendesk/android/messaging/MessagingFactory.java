// Stand-in for the Zendesk SDK's MessagingFactory (zendesk.android:zendesk-android): makes the
// Messaging that Zendesk.initialize hands out.
package zendesk.android.messaging;

public interface MessagingFactory {
    Messaging create();
}
