/*
 * Serializable wrapper holding the list of analytics event DTOs sent together.
 */
package zendesk.analyticskit.android.internal.model

import kotlinx.serialization.Serializable

@Serializable
internal data class AnalyticsEventsDto(
    val events: List<AnalyticsEventDto>
)
