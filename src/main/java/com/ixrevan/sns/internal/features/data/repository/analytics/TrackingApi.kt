/*
 * Retrofit declaration for posting tracked events, with the session id sent in the X-Session-Id
 * header.
 */
package com.ixrevan.sns.internal.features.data.repository.analytics

import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteStatusResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

internal interface TrackingApi {
    /**
     * The body is already a RequestBody, so Retrofit sends it as given and the caller must build
     * it.
     */
    @POST("/resources/tracking/trackEventsComp")
    suspend fun trackEvents(
        @Header("X-Session-Id") sessionId: String,
        @Body encryptedEventsList: RequestBody
    ): RemoteStatusResponse
}
