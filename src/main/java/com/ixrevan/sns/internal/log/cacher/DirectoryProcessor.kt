/*
 * Declares a single suspending step that SinkCache.flush calls on each registered processor.
 */
package com.ixrevan.sns.internal.log.cacher

interface DirectoryProcessor {
    suspend fun processDir()
}
