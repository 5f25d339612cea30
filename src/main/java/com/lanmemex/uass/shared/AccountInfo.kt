/*
 * An account's ids and login, as register and sign-in return.
 */
package com.lanmemex.uass.shared

import kotlinx.serialization.Serializable

@Serializable
data class AccountInfo(val userId: Long, val partyId: Long, val loginName: String)
