/*
 * Platform names mapped to the lowercase strings "android", "ios" and "web".
 */
package zendesk.android.internal.proactivemessaging.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With no UNKNOWN entry, the default kotlinx enum serializer throws on any other string.
 */
@Serializable
internal enum class IntegrationType {
    @SerialName("android")
    ANDROID,

    @SerialName("ios")
    IOS,

    @SerialName("web")
    WEB,
}
