/*
 * Declares the suspending Retrofit call that fetches brands for one channel.
 */
package zendesk.guidekit.android.internal.rest

import retrofit2.http.GET
import retrofit2.http.Query
import zendesk.guidekit.android.internal.rest.model.BrandsDto

/**
 * The Zendesk Guide Brands API interface.
 *
 * @suppress
 */
internal interface BrandsApi {
    /**
     * The leading slash resolves against the host root, ignoring any path on the base URL.
     */
    @GET("/embeddable/brands.json")
    suspend fun getBrands(
        @Query("channel_id") channelId: String
    ): BrandsDto
}
