/*
 * Lists the conversation kinds that kotlinx serialization reads and writes, each under an explicit
 * wire name.
 */
package zendesk.conversationkit.android.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ConversationType {
    @SerialName("personal")
    PERSONAL,

    /**
     * GROUP is encoded and decoded as "sdkGroup", not "group".
     */
    @SerialName("sdkGroup")
    GROUP
}
