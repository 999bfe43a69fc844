/*
 * Looks up an eKYC source's name or instructions text. Each public method loads the dynamic
 * strings and the app config, and returns null if either has no data. Both then share one lookup
 * that tries the strings table first and the app config's source texts second.
 */
package com.ixrevan.sns.internal.features.ekyc

import com.ixrevan.sns.internal.core.common.simpleHash
import com.ixrevan.sns.internal.features.data.model.common.AppConfig
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicDataRepository

internal class GetEkycSourceTextsUseCase(
    private val dataRepository: DynamicDataRepository
) {

    companion object {
        const val PATTERN: String = "sns_ekyc_source_%s::%s"
            // 1 - text key
            // 2 - sourceId
    }

    suspend fun getSourceInstructions(sourceId: String): String? {
        val strings = dataRepository.getStrings().data ?: return null
        val appConfig = dataRepository.getAppConfig().data ?: return null
        return findText(strings, "instructions", sourceId, appConfig)
    }

    suspend fun getSourceName(sourceId: String): String? {
        val strings = dataRepository.getStrings().data ?: return null
        val appConfig = dataRepository.getAppConfig().data ?: return null
        return findText(strings, "name", sourceId, appConfig)
    }

    private fun findText(
        strings: DynamicDataRepository.Strings,
        textKey: String?,
        sourceId: String?,
        appConfig: AppConfig?
    ): String? {
        if (textKey == null || sourceId == null) {
            return null
        }
        // The source id is split on dots and passed to simpleHash. The same resolved value keys
        // both the strings lookup and the app config lookup.
        val resolvedSourceId = sourceId.split('.').simpleHash()
        val resultFromStrings = strings.get(
            String.format(PATTERN, textKey, resolvedSourceId)
        )?.takeIf { it.isNotEmpty() }
        if (resultFromStrings != null) {
            return resultFromStrings
        }
        // Yields null when the app config has no entry for this source or text key.
        return appConfig?.sourceTexts?.get(resolvedSourceId)?.texts?.get(textKey)
    }
}
