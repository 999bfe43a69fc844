/*
 * Bayeux publish message; only channel is required, the rest default to null.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Implements the channel, ext and id that BayeuxRequest declares.
 */
@Serializable
data class PublishRequest(
    override val channel: String,
    val clientId: String? = null,
    val data: JsonElement? = null,
    override val ext: JsonElement? = null,
    override val id: String? = null,
) : BayeuxRequest
