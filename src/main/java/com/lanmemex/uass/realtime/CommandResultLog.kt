package com.lanmemex.uass.realtime

/**
 * Logs only the boolean outcome, not the command.
 */
@ExperimentalUnsignedTypes
internal fun CommandResultLog(crresult: Boolean): () -> String {
    return { "commandsreadt result $crresult" }
}
