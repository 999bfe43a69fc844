package com.ixrevan.sns.internal.features.presentation.preview.ekyc

import com.ixrevan.sns.internal.features.data.model.common.AppConfig
import com.ixrevan.sns.internal.features.data.model.common.DataSourceConfig
import com.ixrevan.sns.internal.log.LogTag
import com.ixrevan.sns.internal.log.LoggerFactory
import com.ixrevan.sns.internal.log.LoggerType

/**
 * Разбирает источники E-KYC по странам из конфигурации приложения и countries
 */
internal class EKycSourceResolver {

    /**
     * Шаг 1: извлекает eKycConfig из [appConfig] и вызывает [resolveAllCountries].
     * Если конфигурации нет, countries пуст или источники не найдены — возвращает ошибку.
     */
    fun resolveEKycSources(
        countries: Map<String, String>?,
        appConfig: AppConfig?,
    ): Result<Map<String, String>> {
        // The checks run in this order, so a missing config is reported even when countries are
        // also empty.
        if (appConfig == null) {
            return Result.failure(IllegalStateException("E-KYC init failed: no AppConfig"))
        }
        val eKycConfig = appConfig.eKycConfig
            ?: return Result.failure(IllegalStateException("E-KYC init failed: no eKycConfig"))

        // Null and empty maps fail the same way here.
        if (countries.isNullOrEmpty()) {
            return Result.failure(IllegalStateException("E-KYC init failed: no countries"))
        }

        val countriesSources = resolveAllCountries(countries, eKycConfig)
        return if (countriesSources.isNotEmpty()) {
            Result.success(countriesSources)
        } else {
            Result.failure(IllegalStateException("E-KYC init failed: no sources configured"))
        }
    }

    /**
     * Шаг 2: собирает словарь `{ countryCode: inputCountrySource }`.
     * Для каждой страны из [eKycConfig] ищет значение в [countries].
     * Пропускает страны без значения или для которых не настроены источники.
     */
    internal fun resolveAllCountries(
        countries: Map<String, String>,
        eKycConfig: Map<String, List<DataSourceConfig>>,
    ): Map<String, String> {
        // Only countries present in eKycConfig are looked at. Example: config {DE: [s], FR: []}
        // and countries {DE: x, FR: y, IT: z} give {DE: x}.
        return eKycConfig.entries
            .mapNotNull { (countryCode, dataSources) -> resolveCountrySource(countries, countryCode, dataSources) }
            .toMap()
    }

    /**
     * Шаг 3: проверяет наличие источников для страны и возвращает пару `(countryCode, country)`,
     * или `null` если данных нет или источники пусты.
     */
    internal fun resolveCountrySource(
        countries: Map<String, String>,
        countryCode: String,
        dataSources: List<DataSourceConfig>,
    ): Pair<String, String>? {
        // A config country absent from countries is skipped silently; only an empty source list
        // gets logged.
        val country = countries[countryCode] ?: return null

        if (dataSources.isNotEmpty()) return countryCode to country

        LoggerFactory.sumsubLog(LoggerType.KIBANA)
            .e(LogTag(MRTDDocumentService), "Sources for $countryCode are empty")
        return null
    }

}
