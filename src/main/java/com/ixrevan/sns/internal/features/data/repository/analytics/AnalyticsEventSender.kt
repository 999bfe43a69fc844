/*
 * Forwards a batch of tracking events to an EventCache sink; sendEvents suspends and returns
 * whatever the sink's send returns.
 */
package com.ixrevan.sns.internal.features.data.repository.analytics

import com.ixrevan.sns.core.data.model.SNSTrackEvents
import com.ixrevan.sns.internal.log.cacher.EventCache

internal class AnalyticsEventSender(private val sink: EventCache<List<SNSTrackEvents>>) {

    suspend fun sendEvents(
        events: List<SNSTrackEvents>
    ) = this.sink.send(events)
}
