// Stand-in for the Zendesk SDK's ZendeskEventListener (zendesk.android:zendesk-android), which is
// not served on Maven Central.
package zendesk.android.events;

public interface ZendeskEventListener {
    void onEvent(ZendeskEvent event);
}
