/*
 * Adds two operations to the sender: writing a payload to a stream, which may throw IOException,
 * and receiving from a stream.
 */
package com.ixrevan.sns.internal.log.cacher

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

interface PayloadStreamer<Payload> : PayloadSender<Payload> {
    @Throws(IOException::class)
    suspend fun writeTo(value: Payload, outputStream: OutputStream)
    suspend fun receive(inputStream: InputStream): Boolean
}
