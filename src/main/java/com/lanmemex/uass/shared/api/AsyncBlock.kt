package com.lanmemex.uass.shared.api

import kotlinx.serialization.Serializable

/**
 * A frame of the realtime channel: the server opens with Nack, the client answers Ack with its
 * session id encrypted under the session key, and the server accepts it; then Data carries
 * encrypted PayloadBlocks both ways.
 */
@Serializable
sealed class AsyncBlock {
    @Serializable
    object Nack : AsyncBlock()

    @Serializable
    class Ack(val sessionId: String, val encrypted: ByteArray) : AsyncBlock()

    @Serializable
    class Data(val encrypted: ByteArray) : AsyncBlock()

    @Serializable
    object Accept : AsyncBlock()
}
