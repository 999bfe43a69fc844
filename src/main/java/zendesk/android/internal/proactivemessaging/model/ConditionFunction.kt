/*
 * Condition function values for proactive messaging, decoded by a serializer that is given all
 * constants and UNKNOWN.
 */
package zendesk.android.internal.proactivemessaging.model

import kotlinx.serialization.Serializable
import zendesk.core.android.internal.serializer.EnumIgnoreUnknownSerializer

@Serializable(with = ConditionFunction.ConditionFunctionSerializer::class)
internal enum class ConditionFunction {

    AND,

    UNKNOWN,
    /**
     * The semicolon is required to end the entries before the nested object.
     */
    ;

    object ConditionFunctionSerializer : EnumIgnoreUnknownSerializer<ConditionFunction>(values(), UNKNOWN)
}
