/*
 * Serializable Bayeux disconnect request carrying channel and clientId, with optional ext and id.
 */
package zendesk.faye.internal

import kotlinx.serialization.Serializable
import uv.i_2

/**
 * Both ext and id default to null, so callers may omit them.
 */
@Serializable
data class DisconnectRequest(
    override val channel: String,
    val clientId: String,
    override val ext: i_2? = null,
    override val id: String? = null
) : BayeuxRequest
