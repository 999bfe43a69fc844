/*
 * Holds one user action as category, action, label and a nested value, serializable with
 * kotlinx.serialization.
 */
package zendesk.analyticskit.android.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class UserActionDto(
    val category: String,
    val action: String,
    val label: String,
    val value: ValueDto
)
