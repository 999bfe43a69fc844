/*
 * Holds one decoded Bayeux reply.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Defaults let replies missing any field still decode; an absent successful reads as false.
 */
@Serializable
internal data class BayeuxResponse(
    val channel: String? = null,
    val successful: Boolean = false,
    val clientId: String? = null,
    val subscription: String? = null,
    val data: JsonObject? = null
)
