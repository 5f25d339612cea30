package com.lanmemex.uass.realtime

import kotlin.jvm.internal.Ref

/**
 * Reads wsUrl.element only when invoked, so later changes to the URL appear.
 */
@ExperimentalUnsignedTypes
internal fun WsUrlLog(wsUrl: Ref.ObjectRef<String>): () -> String {
    return { "connecting websocket ${wsUrl.element}" }
}
