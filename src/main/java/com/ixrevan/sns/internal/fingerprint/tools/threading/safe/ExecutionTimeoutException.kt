/*
 * Wraps a timeout so that its message also shows where the thread running the timed-out work was
 * when the wait ended.
 */
package com.ixrevan.sns.internal.fingerprint.tools.threading.safe

import java.util.concurrent.TimeoutException

class ExecutionTimeoutException(
    timeoutException: TimeoutException,
    val executionThreadStackTrace: List<StackTraceElement>?
) : Exception(timeoutException) {

    /**
     * Built again on every read; when no trace was captured, the text shows "null" in place of the
     * trace.
     */
    override val message: String
        get() = "The execution took too long to complete. " +
                "Original exception: $cause, " +
                "execution thread stacktrace: ${
                    executionThreadStackTrace?.joinToString(
                        transform = { element -> element.toString() }
                    )
                }."
}
