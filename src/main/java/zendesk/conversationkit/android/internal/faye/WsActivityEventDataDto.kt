/*
 * Serializable activity-event payload whose fields are all nullable and default to null, so any
 * absent key still decodes.
 */
package zendesk.conversationkit.android.internal.faye

import kotlinx.serialization.Serializable

@Serializable
internal data class WsActivityEventDataDto(
    val name: String? = null,
    val avatarUrl: String? = null,
    val lastRead: Double? = null,
    val responseTime: WsResponseTimeDto? = null,
    val queuePosition: Long? = null,
    val lowestQueuePosition: Long? = null
)
