/*
 * Caches one value of type T as a DataResult in a state flow and rebuilds it through the supplied
 * updater. Reads return the cached success unless forced; otherwise refresh starts at most one
 * update job under a mutex, and concurrent callers join that job before reading the flow. A failed
 * update stores an error that carries the value held before the update, while update and clear set
 * the state directly without touching any running job.
 */
package com.ixrevan.sns.internal.features.data.repository.dynamic

import com.ixrevan.sns.core.Logger2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class DataKeeper<T, P>(
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val updater: suspend (params: P?, current: T?) -> T,
    private val tag: String
) {

    private var updateJob: Job? = null
    private val mutex = Mutex()

    private val state = MutableStateFlow<DataResult<T>>(DataResult.Loading())
    val stateFlow: StateFlow<DataResult<T>> = state

    suspend fun getAsResult(force: Boolean, params: P? = null): DataResult<T> {
        if (!force) {
            val result = state.value
            if (result.isSuccess) return result
        }

        Logger2.d(tag, "DataKeeper $tag getAsResult, need to refresh, force=$force")

        refresh(params)
        // After the join the flow holds whatever the job stored, either a success or an error, and
        // first() returns that current value at once because a StateFlow always has one.
        return state.first()
    }

    suspend fun getOrThrow(force: Boolean, params: P? = null): T {
        if (!force) {
            val result = state.value.getOrNull()
            if (result != null) return result
        }
        Logger2.d(tag, "DataKeeper $tag getOrThrow, need to refresh, force=$force")
        refresh(params)
        return state.first().getOrThrow()
    }

    suspend fun refresh(params: P? = null) {
        mutex.withLock {
            val job = updateJob
            // Only start a new update when no job exists or the previous one has finished.
            if (job?.isActive != true && job?.isCompleted != false) {
                Logger2.d(tag, "DataKeeper $tag Updating ...")
                updateJob = refreshInternal(params)
            } else {
                Logger2.d(tag, "DataKeeper $tag refresh: waiting for existing update job to finish")
            }
        }

        // The join happens outside the lock, so a caller arriving while a job runs takes the else
        // branch and then waits on that same job.
        updateJob?.join()
    }

    fun update(value: T) {
        Logger2.d(tag, "DataKeeper $tag Update")
        state.value = DataResult.success(value)
    }

    private fun refreshInternal(params: P?) = scope.launch(dispatcher) {
        val currentValue = state.value.getOrNull()
        try {
            val value = updater(params, currentValue)
            state.value = DataResult.success(value)
            Logger2.d(tag, "DataKeeper $tag Updated")
        } catch (e: Throwable) {
            // Rethrows when this coroutine has been cancelled, so cancellation is not written into
            // the state as an error.
            ensureActive()
            Logger2.e(tag, "DataKeeper $tag Updating failed: ${e.message}")
            // currentValue was read before the updater ran, so the error keeps the value held
            // before this update started.
            state.value = DataResult.error(currentValue, e)
        }
    }

    suspend fun refreshIfEmpty() {
        if (!state.value.isSuccess) {
            Logger2.d(tag, "DataKeeper $tag refreshIfEmpty, refreshing")
            refresh()
        } else {
            Logger2.d(tag, "DataKeeper $tag refreshIfEmpty, no need to refresh")
        }
    }

    fun clear() {
        Logger2.d(tag, "DataKeeper $tag Cleared")
        // A running update job is not cancelled here and may later overwrite this Loading state
        // with its result.
        state.value = DataResult.Loading()
    }
}
