package com.lanmemex.uass.realtime

import com.lanmemex.uass.RealtimeChannel

/**
 * The channel's string form is taken when the message is built.
 */
@ExperimentalUnsignedTypes
internal fun ChannelStateLog(channel: RealtimeChannel): () -> String {
    return { "WS inner connection state changed: $channel" }
}
