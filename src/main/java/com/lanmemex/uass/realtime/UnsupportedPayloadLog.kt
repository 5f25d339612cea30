package com.lanmemex.uass.realtime

import com.lanmemex.uass.shared.api.PayloadBlock

/**
 * The text comes from the block's own string form.
 */
@ExperimentalUnsignedTypes
internal fun UnsupportedPayloadLog(block: PayloadBlock): () -> String {
    return { "not supported payload: $block" }
}
