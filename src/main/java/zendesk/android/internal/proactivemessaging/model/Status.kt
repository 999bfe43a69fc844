/*
 * Status values for proactive messaging, serialized like the other enums here, with UNKNOWN
 * supplied to the serializer.
 */
package zendesk.android.internal.proactivemessaging.model

import kotlinx.serialization.Serializable
import zendesk.core.android.internal.serializer.EnumIgnoreUnknownSerializer

@Serializable(with = Status.StatusSerializer::class)
internal enum class Status {

    LIVE,

    UNKNOWN,
    ;

    object StatusSerializer : EnumIgnoreUnknownSerializer<Status>(values(), UNKNOWN)
}
