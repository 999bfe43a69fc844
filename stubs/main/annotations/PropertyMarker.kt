// Stand-in for the marker annotation that the Zendesk SDK (zendesk.android:zendesk-android, not
// served on Maven Central) puts on ZendeskEvent.UnreadMessageCountChanged.currentUnreadCount.
package annotations

@Target(AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.BINARY)
public annotation class PropertyMarker
