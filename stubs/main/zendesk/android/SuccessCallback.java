// Stand-in for the Zendesk SDK's SuccessCallback (zendesk.android:zendesk-android), which is not
// served on Maven Central.
package zendesk.android;

public interface SuccessCallback<T> {
    void onSuccess(T value);
}
