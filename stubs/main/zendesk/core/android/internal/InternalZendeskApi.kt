// Stand-in for the Zendesk SDK's InternalZendeskApi marker (zendesk.android:zendesk-android, not
// served on Maven Central): marks SDK declarations meant for the SDK's own use.
package zendesk.core.android.internal

@Retention(AnnotationRetention.BINARY)
public annotation class InternalZendeskApi
