/*
 * Wraps an AccountInfo; userId and partyId read through to it.
 */
package com.lanmemex.uass

import com.lanmemex.uass.shared.AccountInfo

class UserAccount(val info: AccountInfo) {
    val userId get() = info.userId
    val partyId get() = info.partyId
}
