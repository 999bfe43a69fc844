/*
 * Holds one user action event for kotlinx.serialization, so the Value type must itself be
 * serializable.
 */
package zendesk.analyticskit.android.model

import kotlinx.serialization.Serializable

@Serializable
public data class UserAction(
    val category: String,
    val action: String,
    val label: String,
    val value: Value
)
