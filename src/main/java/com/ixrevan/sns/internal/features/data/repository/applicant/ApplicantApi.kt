/*
 * Retrofit endpoints for applicant image resources: multipart upload of an image for an applicant
 * or for an applicant action, download of a stored resource, and deletion of either kind. Uploads
 * and download return Retrofit Response wrappers, so a non-2xx status comes back as an
 * unsuccessful response rather than a thrown exception.
 */
package com.ixrevan.sns.internal.features.data.repository.applicant

import com.ixrevan.sns.internal.features.data.model.common.remote.UploadedActionImage
import com.ixrevan.sns.internal.features.data.model.common.remote.UploadedIdDoc
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

internal interface ApplicantApi {

    @POST("/resources/applicants/{applicantId}/info/idDoc")
    @Multipart
    suspend fun uploadIdDocument(
        @Path("applicantId")  id: String,
        @Part image: MultipartBody.Part,
        @Part("metadata") meta: RequestBody,
        @HeaderMap headers: Map<String, String>,
        @Query("idDocSetType") idDocSetType: String?
    ): Response<UploadedIdDoc>

    /**
     * Same shape as uploadIdDocument, but keyed by action id and decoded as UploadedActionImage.
     */
    @POST("/resources/applicantActions/{actionId}/images")
    @Multipart
    suspend fun uploadActionImage(
        @Path("actionId") id: String,
        @Part image: MultipartBody.Part,
        @Part("metadata") meta: RequestBody,
        @HeaderMap headers: Map<String, String>,
        @Query("idDocSetType") idDocSetType: String?
    ): Response<UploadedActionImage>

    /**
     * The image id is an Int path segment, unlike the String applicant id; the raw body is
     * returned unparsed.
     */
    @GET("/resources/applicants/{applicantId}/resources/{imageId}")
    suspend fun downloadResource(
        @Path("applicantId") id: String,
        @Path("imageId") imageId: Int
    ): Response<ResponseBody>

    /**
     * With no Response wrapper, Retrofit throws on a non-2xx status instead of returning it.
     */
    @DELETE("/resources/applicants/{applicantId}/resources/{imageId}")
    suspend fun deleteResource(
        @Path("applicantId") id: String,
        @Path("imageId") imageId: Int
    )

    /**
     * Action-scoped twin of deleteResource, with the same Int image id.
     */
    @DELETE("/resources/applicantActions/{actionId}/images/{imageId}")
    suspend fun deleteActionResource(
        @Path("actionId") id: String,
        @Path("imageId") imageId: Int
    )
}
