/*
 * Wraps a ClientDto as the single client field of a serializable request body.
 */
package zendesk.conversationkit.android.internal.rest.user.model

import kotlinx.serialization.Serializable
import zendesk.conversationkit.android.internal.rest.model.ClientDto

/**
 * The serialized field name comes from the property name, client.
 */
@Serializable
internal data class LogoutRequestBody(val client: ClientDto)
