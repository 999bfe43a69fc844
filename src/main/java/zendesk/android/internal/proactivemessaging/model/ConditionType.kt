/*
 * Condition type values, handled by a serializer that is given every constant plus UNKNOWN.
 */
package zendesk.android.internal.proactivemessaging.model

import kotlinx.serialization.Serializable
import zendesk.core.android.internal.serializer.EnumIgnoreUnknownSerializer

@Serializable(with = ConditionType.ConditionTypeSerializer::class)
internal enum class ConditionType {

    CALL,

    UNKNOWN,
    ;

    object ConditionTypeSerializer : EnumIgnoreUnknownSerializer<ConditionType>(values(), UNKNOWN)
}
