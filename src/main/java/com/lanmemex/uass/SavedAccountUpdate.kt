package com.lanmemex.uass

import com.lanmemex.uass.shared.AccountInfo

/**
 * Wraps the account info in a UserAccount and sends it; any exception reaches the caller.
 */
@ExperimentalUnsignedTypes
internal suspend fun updateSavedAccount(uai: AccountInfo) {
    GuestAPI.updateAccount(UserAccount(uai))
}
