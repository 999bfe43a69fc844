package com.ixrevan.sns.internal.fingerprint.tools.threading

/**
 * Runs the provided block asynchronously
 * and returns a [Result] indicating whether the submission to the thread pool succeeded.
 *
 * Note:
 * - This only confirms that the task was submitted. It does not wait for completion or capture any runtime exceptions thrown by [block].
 * - To handle exceptions, wrap the logic in try/catch inside [block].
 */
fun runInBackground(block: () -> Unit): Result<Unit> {
    // runCatching only catches failures from executor() or submit, such as a rejected task; the
    // returned Future is discarded.
    return runCatching {
        ThreadPool.executor().submit(Runnable {
            block()
        })
    }
}
