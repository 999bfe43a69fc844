package com.ixrevan.sns.internal.fingerprint.tools.threading.safe

import com.ixrevan.sns.internal.fingerprint.tools.threading.ThreadPool
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReference

/**
 * Executes a block asynchronously with a timeout.
 * The block runs on a background thread pool.
 * The caller thread (even the main/UI thread) is not blocked indefinitely.
 *
 * Please note that the [block] execution is not really cancellable despite returning the corresponding error when timeout occurred.
 *
 * @param timeoutMs The maximum time to wait for the block to complete.
 * @param block The logic to execute.
 * @return [Result] containing the value, or failure if the block throws or times out.
 */
fun <T> runWithTimeout(
    timeoutMs: Long = 1000,
    block: () -> T
): Result<T> {
    // Written by the worker thread and read from the caller's thread on timeout, hence atomic.
    val threadRef = AtomicReference<Thread?>(null)

    if (ExecutionGuard.isActive()) {
        ExecutionGuard.cancelActive()
    }

    // throwable could appear only if execution rejected by executor (pool terminated or full queue).
    val result = runCatching {
        ThreadPool.executor().submit(
            Callable {
                runTracked(threadRef) {
                    block()
                }
            }
        )
    }

    return result
        .fold(
            onSuccess = { future ->
                runCatching {
                    try {
                        // Blocks the caller for at most timeoutMs; an exception thrown by block
                        // arrives wrapped in ExecutionException and becomes the failure.
                        future.get(timeoutMs, TimeUnit.MILLISECONDS)
                    } catch (e: TimeoutException) { // opening function block is not really cancellable
                        throw ExecutionTimeoutException(
                            timeoutException = e,
                            executionThreadStackTrace = threadRef.get()?.stackTrace?.toList()
                        )
                    }
                }.onFailure {
                    try {
                        // Runs on any failure, timeout included, and interrupts the worker; block
                        // stops only if it responds to interruption.
                        future.cancel(true)
                    } catch (ignored: Throwable) {
                    }
                }
            },
            onFailure = { failure ->
                Result.failure(failure)
            }
        )
}

private inline fun <T> runTracked(
    threadRef: AtomicReference<Thread?>,
    block: () -> T
): T {
    ExecutionGuard.activate()
    // Recorded before block runs, so a block that hangs at once still yields a stack trace.
    threadRef.set(Thread.currentThread())
    try {
        return block()
    } finally {
        ExecutionGuard.deactivate()
        // threadRef is left set so that the stack trace can still be captured on timeout.
    }
}
