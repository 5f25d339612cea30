package com.lanmemex.uass

import com.lanmemex.uass.shared.AccountInfo

import net.sylerio.mptools.reportExceptions

/**
 * Same update, run inside GuestAPI.reportExceptions; the result is whatever that wrapper returns.
 */
@ExperimentalUnsignedTypes
internal suspend fun reportSavedAccount(uai: AccountInfo) =
    GuestAPI.reportExceptions {
        updateSavedAccount(uai)
    }
