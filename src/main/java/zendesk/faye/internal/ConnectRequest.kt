/*
 * Bayeux connect request carrying the client id and connection type, with ext and id defaulting to
 * null.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class ConnectRequest(
    override val channel: String,
    val clientId: String,
    val connectionType: String,
    override val ext: JsonObject? = null,
    override val id: String? = null
) : BayeuxRequest
