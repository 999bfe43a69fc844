/*
 * Bayeux subscribe message; ext and id are optional, every other field is required.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Under Bayeux, subscription names the channel being subscribed to.
 */
@Serializable
data class SubscribeRequest(
    override val channel: String,
    val clientId: String,
    val subscription: String,
    override val ext: JsonElement? = null,
    override val id: String? = null,
) : BayeuxRequest
