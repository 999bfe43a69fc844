// Stand-in for the Zendesk SDK's FailureCallback (zendesk.android:zendesk-android), which is not
// served on Maven Central.
package zendesk.android;

public interface FailureCallback<T> {
    void onFailure(T error);
}
