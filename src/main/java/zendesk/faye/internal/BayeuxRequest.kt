/*
 * Shared fields of outgoing Bayeux requests; sealed, so implementations stay in this package.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal sealed interface BayeuxRequest {
    val channel: String
    val ext: JsonObject?
    val id: String?
}
