/*
 * Flush runs every registered directory processor in turn on a coroutine scope that runs one
 * coroutine at a time. Processors are held in a copy-on-write set, so a processor added during a
 * flush does not affect the loop already running. A processor that fails is logged, and the
 * remaining processors still run.
 */
package com.ixrevan.sns.internal.log.cacher

import com.ixrevan.sns.internal.log.LogTag
import com.ixrevan.sns.internal.log.logMessage
import java.util.concurrent.CopyOnWriteArraySet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

object SinkCache {

    /**
     * With a parallelism of one, flushes started close together run one after another.
     */
    private val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))

    private val processors = CopyOnWriteArraySet<DirectoryProcessor>()

    fun flush(): Job = scope.launch {
        val result = ArrayList<Result<Unit>>(processors.size)
        processors.forEach {
            val processDirResult = runCatching { it.processDir() }
            if (processDirResult.isFailure) {
                LogTag.logMessage(
                    "SinkWrapper", "Failed to processDir using $it"
                )
            }
            result.add(processDirResult)
        }
    }

    /**
     * After this call, flush returns jobs that are cancelled before their body runs.
     */
    fun cancel() {
        scope.cancel()
    }

    /**
     * Returns false when this processor is already registered.
     */
    fun addProcessor(processor: DirectoryProcessor) = processors.add(processor)
}
