package com.lanmemex.uass.realtime

import io.ktor.client.features.websocket.DefaultClientWebSocketSession

import kotlin.jvm.internal.Ref

import net.sylerio.mp_logger.debug
import net.sylerio.parsec.ParsecSession

/**
 * Handles one websocket session: replaces the previous channel with a new one
 * bound to this socket and runs it until it finishes.
 */
@ExperimentalUnsignedTypes
internal suspend fun DefaultClientWebSocketSession.maintainConnection(
    channel: Ref.ObjectRef<RealtimeChannel?>,
    session: ParsecSession,
    ) {
    // Only the log text differs; both branches lead to the same replacement.
    if (channel.element == null) {
        RealtimeChannel.debug { "creating new realtime channel" }
    } else {
        RealtimeChannel.debug { "replacing realtime channel" }
    }
    // The previous channel, which may be null, is handed to the new one before the reference is
    // overwritten.
    channel.element = RealtimeChannel(this@maintainConnection, session, channel.element)
    // Each state change is logged through ChannelStateLog.
    channel.element?.start { updated ->
        RealtimeChannel.debug(ChannelStateLog(updated))
    }
    RealtimeChannel.debug { "websocket session finished" }
}
