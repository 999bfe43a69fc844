package zendesk.analyticskit.android.internal.data

import fw.Body
import fw.POST
import fw.Query
import zendesk.analyticskit.android.internal.model.AnalyticsEventsDto

/**
 * AnalyticsService contains the API to send analytics events to the server.
 */
internal interface AnalyticsService {

    /**
     * Sends the batch in one request; the client id goes in the "client" query parameter, not in
     * the body.
     */
    @POST("/frontendevents/dl")
    suspend fun sendAnalyticsEvents(
        @Query("client") clientId: String,
        @Body events: AnalyticsEventsDto
    )
}
