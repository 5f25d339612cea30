package com.lanmemex.uass.shared.api

import kotlinx.serialization.Serializable
import net.sylerio.boss_serialization_mp.BossStruct

/**
 * What a Data block carries: a command, its answer, or a push from the server.
 */
@Serializable
sealed class PayloadBlock {
    @Serializable
    class Request(val id: Int, val cmd: String, val args: BossStruct) : PayloadBlock()

    @Serializable
    class Response(val toId: Int, val result: ByteArray) : PayloadBlock()

    @Serializable
    class Push(val payload: PushPayload) : PayloadBlock()
}
