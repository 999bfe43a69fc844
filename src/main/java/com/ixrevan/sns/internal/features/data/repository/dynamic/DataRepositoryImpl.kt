package com.ixrevan.sns.internal.features.data.repository.dynamic

import com.ixrevan.sns.core.Logger2
import com.ixrevan.sns.core.data.model.SNSInitConfig
import com.ixrevan.sns.internal.core.common.IconResolver
import com.ixrevan.sns.internal.core.common.Localization
import com.ixrevan.sns.internal.features.data.model.common.remote.SNSMessage
import com.ixrevan.sns.internal.features.data.repository.common.ApplicantDataSource
import com.ixrevan.sns.internal.ff.FeatureFlags
import com.ixrevan.sns.internal.log.LogTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.FlowCollector

internal class DataRepositoryImpl() {

    inner class UpdateDocumentStatusBlock(private val isAction: Boolean) {
        suspend fun invoke(scope: CoroutineScope) {
            var levelChanged = false
            try {
                // Read before the refreshes start so it can be compared with the level after the
                // applicant reload.
                val oldLevel = applicantKeeper.getOrThrow(false)
                    .reviewStatusInfo?.level

                val actionThread = scope.async { ActionStatusUpdater().invoke() }
                val reloadThread = scope.async { ApplicantReloader().invoke() }
                // Both refreshes run at the same time. If either fails, control jumps to the catch
                // below, so the level check and refreshStatuses are skipped.
                awaitAll(actionThread, reloadThread)

                val newLevel = applicantKeeper.getOrThrow(false)
                    .reviewStatusInfo?.level

                // The level counts as changed only when the reloaded level is non-null and differs
                // from the old one, so a level that becomes null never forces a level refresh.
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
                if (isAction) actionKeeper.refresh() else statusKeeper.refresh()
            }
        }

    }

    inner class SocketFlowCanceller {
        suspend operator fun invoke(collector: FlowCollector<SNSMessage.ServerMessage>, ex: Throwable?) {
            // Does nothing when no update job exists.
            updateJob?.apply {
                cancel()
            }
        }
    }

    inner class SocketFlowErrorHandler {
        suspend operator fun invoke(collector: FlowCollector<SNSMessage.ServerMessage>, ex: Throwable) {
            Logger2.log("DataRepository", "socket flow exception: ${ex.message}")
        }
    }

    private companion object {

        suspend fun generateFakeAgreements(dataSource: ApplicantDataSource) = dataSource.getAgreements()
    }

    inner class StringsLoader {
        suspend operator fun invoke(unit: Unit, previousData: DataRepository.StringsResult?): DataRepository.StringsResult {
            // Values that are not String are dropped, which leaves a plain String-to-String map.
            val allStrings = dataSource.getStrings(Localization.formatLocale(IconResolver.locale)).mapNotNull { (k, v) ->
                if (v is String) k to v else null
            }.toMap().toMutableMap()

            val agreements =
                if (!FeatureFlags.fakeAgreements().isEnabled()) dataSource.getAgreements() else generateFakeAgreements(dataSource)

            // Strings from the init config (or its defaults) override the loaded ones
            (IconResolver.conf ?: SNSInitConfig()).strings?.forEach { (k, v) ->
                allStrings[k] = v
            }

            return DataRepository.StringsResult(allStrings, agreements)
        }

    }

}
