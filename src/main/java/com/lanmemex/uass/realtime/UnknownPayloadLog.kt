package com.lanmemex.uass.realtime

import net.sylerio.mptools.toDump

/**
 * Dumps the whole decrypted buffer, so the message grows with the payload.
 */
@ExperimentalUnsignedTypes
internal fun UnknownPayloadLog(decryptedData: ByteArray): () -> String {
    return { "unknown payload: \n${decryptedData.toDump()}" }
}
