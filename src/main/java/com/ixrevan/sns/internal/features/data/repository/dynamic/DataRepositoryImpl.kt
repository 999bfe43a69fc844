/*
 * Gathers applicant, profile, status, documents and log data from several keepers and merges their
 * updates into one flow. getAll refreshes the keepers in parallel on the io dispatcher and resets
 * the cached per-flow results. The two clearCaches overloads drop stored data either across the
 * repository or for a single action. UpdateDocumentStatusBlock reloads the applicant alongside
 * either the action keeper or the status keeper, compares the review level before and after, and
 * refreshes the level keeper when it changed. StringsLoader builds the localized string map and
 * agreements, and init-config strings win over loaded ones.
 */
package com.ixrevan.sns.internal.features.data.repository.dynamic

import com.ixrevan.sns.core.Logger2
import com.ixrevan.sns.core.data.model.SNSInitConfig
import com.ixrevan.sns.internal.core.common.IconResolver
import com.ixrevan.sns.internal.core.common.Localization
import com.ixrevan.sns.internal.core.common.createJson
import com.ixrevan.sns.internal.core.domain.IdProvider
import com.ixrevan.sns.internal.features.data.model.common.Applicant
import com.ixrevan.sns.internal.features.data.model.common.Document
import com.ixrevan.sns.internal.features.data.model.common.DocumentStatusResponse
import com.ixrevan.sns.internal.features.data.model.common.DocumentType
import com.ixrevan.sns.internal.features.data.model.common.remote.DocumentStatusMapper
import com.ixrevan.sns.internal.features.data.model.common.remote.RemoteDocumentStatus
import com.ixrevan.sns.internal.features.data.model.common.remote.SNSMessage
import com.ixrevan.sns.internal.features.data.model.common.remote.response.ApplicantInfoMapper
import com.ixrevan.sns.internal.features.data.model.common.remote.response.DocumentsResponse
import com.ixrevan.sns.internal.features.data.repository.common.ApplicantDataSource
import com.ixrevan.sns.internal.ff.FeatureFlags
import com.ixrevan.sns.internal.log.LogTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString

internal class DataRepositoryImpl(
    private val internalDispatcherProvider: InternalDispatcherProvider,
    val applicantDataSource: ApplicantDataSource,
    private val configManager: ConfigManager,
    val idProvider: IdProvider,
    private val applicantKeeper: DataKeeper<Applicant, String>,
    private val profileKeeper: DataKeeper<*, *>,
    private val statusKeeper: DataKeeper<*, *>,
    private val logsKeeper: LogsKeeper,
    private val applicantActionKeeper: DataKeeper<Applicant, String>
) : DynamicDataRepository {

    /**
     * resetFlowCaches resets the cache of every entry here but leaves the keys in place.
     */
    private val flowsHolder = mutableMapOf<String, MutableStateFlow<DataResult<Any?>>>()

    /**
     * Per-action flows: clearCaches(actionId) removes one entry by id, while resetFlowCaches
     * resets all of them.
     */
    private val actionFlowHolder = ActionFlowHolder()

    /**
     * SocketFlowCanceller cancels this job; while it is null there is nothing to cancel.
     */
    private var updateJob: Job? = null

    // Documents come either from the general list or, when the config names a documents type, from that type's JSON
    private val documentsKeeper = DataKeeper<DocumentStatusResponse, Unit> { _, _ ->
        val appConfig = (configManager.dataFlow.first()?.value as DynamicData.Config?)?.appConfig
            ?: throw IllegalStateException("Config missing")
        // A missing config throws before any request is made. With no documents type configured,
        // the general documents call is used.
        val documentsType = appConfig.documentsType
        val response = if (documentsType == null) {
            applicantDataSource.getDocuments()
        } else {
            val documentsJson = applicantDataSource.getDocumentsByType(documentsType.typeKey)
            val json = createJson()
            // The typed call returns raw JSON, which is decoded to a map from type name to
            // nullable status. Keys are wrapped in DocumentType and the map is packed into a
            // DocumentsResponse whose other two fields are null.
            val documents = json.decodeFromString<Map<String, RemoteDocumentStatus?>>(documentsJson.toString())
                .mapKeys { entry -> DocumentType(entry.key) }
            DocumentsResponse(null, documents, null)
        }
        // A null status stays null instead of dropping the entry, so {"IDENTITY": null} yields
        // Document(DocumentType("IDENTITY"), null).
        DocumentStatusResponse(
            status = response.status,
            documents = response.documents.map { entry -> Document(entry.key, entry.value?.let { status -> DocumentStatusMapper.map(status) }) }.toList(),
            extra = response.extra,
            info = response.info?.let { ApplicantInfoMapper.map(it) }
        )
    }

    /**
     * merge emits from all five sources concurrently with no ordering between them, so collectors
     * receive untyped values and must check their types.
     */
    override val dataFlow: Flow<*> = merge(
        applicantKeeper.dataFlow,
        profileKeeper.dataFlow,
        statusKeeper.dataFlow,
        documentsKeeper.dataFlow,
        logsKeeper.logsFlow
    )

    override suspend fun getApplicantAsResult(forceRefresh: Boolean, flowId: String): DataResult<Applicant> = applicantKeeper.getAsResult(forceRefresh, flowId)

    /**
     * Only these three keepers are cleared; the documents, logs and action data keep their
     * contents.
     */
    override fun clearCaches() {
        applicantKeeper.clear()
        profileKeeper.clear()
        statusKeeper.clear()
    }

    override suspend fun getApplicantActionAsResult(forceRefresh: Boolean, actionId: String): DataResult<Applicant> = applicantActionKeeper.getAsResult(forceRefresh, actionId)

    /**
     * coroutineScope returns only after all five launches finish; a failure in one cancels its
     * siblings and is rethrown to the caller.
     */
    override suspend fun getAll() {
        coroutineScope {
            launch(internalDispatcherProvider.io) { applicantKeeper.refreshIfEmpty() }
            launch(internalDispatcherProvider.io) {
                // A blank identifier skips the action refresh entirely.
                if (idProvider.getIdentifier().isNotBlank()) {
                    applicantActionKeeper.refreshIfEmpty()
                }
            }
            launch(internalDispatcherProvider.io) { profileKeeper.refreshIfEmpty() }
            launch(internalDispatcherProvider.io) { statusKeeper.refreshIfEmpty() }
            // This runs concurrently with the refreshes, so the flow-cache reset is not ordered
            // before or after the new data arrives.
            launch(internalDispatcherProvider.io) { resetFlowCaches() }
        }
    }

    private fun resetFlowCaches() {
        flowsHolder.forEach { it.value.resetCache() }
        actionFlowHolder.forEach { it.value.resetCache() }
    }

    /**
     * A blank actionId falls back to the repository-wide clear. Otherwise only that action's flow
     * is removed, and keeper data is left untouched.
     */
    override suspend fun clearCaches(actionId: String) {
        if (actionId.isBlank()) {
            clearCaches()
        } else {
            actionFlowHolder.remove(actionId)
        }
    }


    /**
     * isAction selects whether the action keeper or the status keeper is refreshed together with
     * the applicant.
     */
    inner class UpdateDocumentStatusBlock(private val isAction: Boolean) {
        suspend fun invoke(scope: CoroutineScope) {
            var levelChanged = false
            try {
                // This is the level before the update. If no applicant can be read, the exception
                // lands in the catch below and nothing is refreshed.
                val oldLevel = applicantKeeper.getOrThrow(false)
                    .reviewStatusInfo?.level

                // Both refreshes run at once in the caller's scope; awaitAll rethrows the first
                // failure.
                val actionThread = scope.async { ActionStatusUpdater().invoke() }
                val reloadThread = scope.async { ApplicantReloader().invoke() }
                awaitAll(actionThread, reloadThread)

                val newLevel = applicantKeeper.getOrThrow(false)
                    .reviewStatusInfo?.level

                // A change counts only when the new level is non-null: going from null to "basic"
                // is a change, but going from "basic" to null is not.
                levelChanged = newLevel != oldLevel && newLevel != null
                Logger2.logInfo("DataRepository", "level changed $levelChanged")
                if (levelChanged) levelKeeper.refresh(ignoreCache = true)

                refreshStatuses()
            } catch (e: Throwable) {
                Logger2.logInfo("DataRepository", "updateDocumentStatusAndApplicant: isAction=$isAction, update error ${e.message}")
                LogTag.v("DataRepository", "update exception: $e")
            }
        }


        inner class ApplicantReloader {
            suspend operator fun invoke() {
                applicantKeeper.refresh()
            }
        }

        inner class ActionStatusUpdater {
            suspend operator fun invoke() {
                if (isAction) applicantActionKeeper.refresh() else statusKeeper.refresh()
            }
        }

    }

    /**
     * Serves as the socket flow's completion handler: whatever the outcome, the pending update job
     * is cancelled, and the collector and exception are ignored.
     */
    inner class SocketFlowCanceller {
        suspend operator fun invoke(collector: FlowCollector<SNSMessage.ServerMessage>, ex: Throwable?) {
            updateJob?.apply {
                cancel()
            }
        }
    }

    inner class SocketFlowErrorHandler {
        /**
         * Only the message is logged; nothing is emitted to the collector in place of the failed
         * value.
         */
        suspend operator fun invoke(collector: FlowCollector<SNSMessage.ServerMessage>, ex: Throwable) {
            Logger2.log("DataRepository", "socket flow exception: ${ex.message}")
        }
    }

    private companion object {

        suspend fun generateFakeAgreements(dataSource: ApplicantDataSource) = dataSource.getAgreements()
    }

    inner class StringsLoader {
        suspend operator fun invoke(unit: Unit, previousData: DataRepository.StringsResult?): DataRepository.StringsResult {
            // Only String values are kept, so a loaded map of {"a":"x","b":1} becomes {"a":"x"}.
            val allStrings = applicantDataSource.getStrings(Localization.formatLocale(IconResolver.locale)).mapNotNull { (k, v) ->
                if (v is String) k to v else null
            }.toMap().toMutableMap()

            // The fakeAgreements feature flag chooses which call supplies the agreements.
            val agreements =
                if (!FeatureFlags.fakeAgreements().isEnabled()) applicantDataSource.getAgreements() else generateFakeAgreements(applicantDataSource)

            // Strings from the init config (or its defaults) override the loaded ones
            (IconResolver.conf ?: SNSInitConfig()).strings?.forEach { (k, v) ->
                allStrings[k] = v
            }

            // previousData is never consulted, so every call reloads both strings and agreements
            // from the data source.
            return DataRepository.StringsResult(allStrings, agreements)
        }

    }

}
