/*
 * Requests one runtime permission, optionally reporting whether it was granted.
 */
package zendesk.messaging.android.internal.permissions

internal interface RuntimePermissionRequester {
    fun launchSinglePermissionRequest(permission: String, onPermissionResult: ((Boolean) -> Unit)? = null)
}
