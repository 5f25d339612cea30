package com.lanmemex.uass

import com.lanmemex.uass.shared.AccountInfo

/**
 * Returns a function, not a string; the message is built each time it is invoked.
 */
@ExperimentalUnsignedTypes
internal fun SavedAccountLog(uai: AccountInfo) = fun (): String {
    return "found saved user account: ${uai.loginName}, remembering user"
}
