/*
 * Expression type values, following the same UNKNOWN-backed serializer pattern as the condition
 * enums.
 */
package zendesk.android.internal.proactivemessaging.model

import kotlinx.serialization.Serializable
import zendesk.core.android.internal.serializer.EnumIgnoreUnknownSerializer

@Serializable(with = ExpressionType.ExpressionTypeSerializer::class)
internal enum class ExpressionType {

    CALL,

    UNKNOWN,
    ;

    /**
     * values() passes the constants in declaration order, CALL then UNKNOWN.
     */
    object ExpressionTypeSerializer : EnumIgnoreUnknownSerializer<ExpressionType>(values(), UNKNOWN)
}
