package com.lanmemex.uass.realtime

import io.ktor.http.cio.websocket.Frame

/**
 * Uses the frame's string form, built only when the message is invoked.
 */
@ExperimentalUnsignedTypes
internal fun WrongFrameLog(frame: Frame): () -> String {
    return { "ignoring wrong frame type $frame" }
}
