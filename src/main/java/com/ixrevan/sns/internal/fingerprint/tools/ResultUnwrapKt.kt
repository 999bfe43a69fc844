package com.ixrevan.sns.internal.fingerprint.tools

// Unwraps a nested result: the inner result on success, otherwise a failure with the outer exception.
public inline fun <V> Result<Result<V>>.getOrThrow(): Result<V> {
    // getOrElse is inline, so this return leaves the whole function, not just the lambda.
    return getOrElse { return Result.failure(it) }
}
