/*
 * Serves config, strings and document-status data through three DataKeeper instances, each getter
 * handing its force flag to the matching keeper's getAsResult. A background loop can re-request
 * all three with force every two minutes. Each refresh launches the three fetches as separate
 * coroutines, so they run concurrently rather than one after another.
 */
package com.ixrevan.sns.internal.features.data.repository.dynamic

import com.ixrevan.sns.core.Logger2
import com.ixrevan.sns.internal.features.data.model.common.DocumentStatusResponse
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicData.Config
import com.ixrevan.sns.internal.features.data.repository.dynamic.DynamicData.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class DataRepositoryImpl(
    private val configKeeper: DataKeeper<Config, Unit>,
    private val stringsKeeper: DataKeeper<Strings, Unit>,
    private val idDocStatusKeeper: DataKeeper<DocumentStatusResponse, Unit>,
) : DynamicDataRepository {

    /**
     * Returns as soon as the three launches are queued, without waiting for any fetch; the fetches
     * finish as children of the given scope.
     */
    private suspend fun refreshAll(
        forceRefresh: Boolean,
        scope: CoroutineScope,
    ) {
        scope.launch {
            configKeeper.getAsResult(force = forceRefresh)
        }
        scope.launch {
            stringsKeeper.getAsResult(force = forceRefresh)
        }
        scope.launch {
            idDocStatusKeeper.getAsResult(force = forceRefresh)
        }
    }

    // Refreshes all data on a fixed interval for as long as the scope stays active.
    private fun restartManualUpdate(scope: CoroutineScope) {
        scope.launch {
            while (isActive) {
                delay(RegularUpdateTimeout)
                ensureActive()
                Logger2.d("DataRepository", "Manually updating data")
                // Launching a child keeps the loop on its fixed delay instead of waiting for the
                // fetches, and the fetches become children of this coroutine.
                launch {
                    refreshAll(true, this)
                }
            }
        }
    }

    override suspend fun getConfigAsResult(forceRefresh: Boolean): DataResult<Config> {
        return configKeeper.getAsResult(force = forceRefresh)
    }

    override suspend fun getRequiredIdDocStatus(forceRefresh: Boolean): DataResult<DocumentStatusResponse> {
        return idDocStatusKeeper.getAsResult(force = forceRefresh)
    }

    override suspend fun getStringsAsResult(): DataResult<Strings> {
        // Strings are never forced here; only the periodic refresh forces them.
        return stringsKeeper.getAsResult(force = false)
    }

    private companion object {
        /**
         * Milliseconds, as delay expects: 120 000 ms is two minutes between refreshes.
         */
        const val RegularUpdateTimeout: Long = 120_000L
    }
}
