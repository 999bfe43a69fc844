/*
 * Sends one payload through a suspending call and returns a Boolean.
 */
package com.ixrevan.sns.internal.log.cacher

interface PayloadSender<Payload> {

    /**
     * Sends a [value].
     */
    suspend fun send(value: Payload): Boolean
}
