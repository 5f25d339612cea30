package com.lanmemex.uass

/**
 * Logs both ids so the failing account can be identified from the log alone.
 */
@ExperimentalUnsignedTypes
internal fun FailedPartyLog(acc: UserAccount): () -> String {
    return { "failed to get 'me' party, pls report error to developers, userId=${acc.userId}, partyId=${acc.partyId}" }
}
