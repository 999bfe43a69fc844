/*
 * Fetches image bytes by id and writes them to a file with the given name inside the download
 * directory, then returns that file in a Result. The work runs on the IO dispatcher. Failure comes
 * either from StreamUtils.copy returning false or from any thrown exception.
 */
package com.ixrevan.sns.internal.features.domain.esign

import com.ixrevan.sns.core.data.model.SNSGeneralException
import com.ixrevan.sns.internal.core.common.StreamUtils
import com.ixrevan.sns.internal.features.data.repository.applicant.ApplicantService
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DownloadUseCase {

    suspend fun download(
        downloadDir: File,
        applicantProxyRepository: ApplicantService,
        imageId: Int,
        targetFileName: String,
    ): Result<File> = try {
        withContext(Dispatchers.IO) {
            // The return value is not checked because mkdirs also returns false when the directory
            // already exists.
            downloadDir.mkdirs()
            val targetFile = File(downloadDir, targetFileName)
            val imageBytes = applicantProxyRepository.getImageBytes(imageId)
            // All the image bytes are in memory before writing, and a file of the same name is
            // overwritten.
            val result = StreamUtils.copy(ByteArrayInputStream(imageBytes), FileOutputStream(targetFile))
            if (result) {
                Result.success(targetFile)
            } else {
                Result.failure(SNSGeneralException("Error saving file"))
            }
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
