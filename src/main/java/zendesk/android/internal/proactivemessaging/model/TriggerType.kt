/*
 * Trigger types ON_PAGE and LOAD_PAGE, with UNKNOWN supplied to the serializer alongside all
 * constants.
 */
package zendesk.android.internal.proactivemessaging.model

import kotlinx.serialization.Serializable
import zendesk.core.android.internal.serializer.EnumIgnoreUnknownSerializer

@Serializable(with = TriggerType.TriggerTypeSerializer::class)
internal enum class TriggerType {

    ON_PAGE,

    LOAD_PAGE,

    UNKNOWN,
    ;

    object TriggerTypeSerializer : EnumIgnoreUnknownSerializer<TriggerType>(values(), UNKNOWN)
}
