/*
 * Names the actions recorded for proactive campaign analytics.
 */
package zendesk.android.internal.frontendevents.analyticsevents.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class ProactiveCampaignAnalyticsAction {
    /**
     * Each constant is serialized as its SerialName string, so REPLIED_TO becomes replied_to.
     */
    @SerialName("sent")
    SENT,

    @SerialName("opened")
    OPENED,

    @SerialName("replied_to")
    REPLIED_TO,
}
