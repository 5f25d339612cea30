package com.lanmemex.uass.shared.api

import kotlinx.serialization.Serializable

/**
 * The account as the server reports it.
 */
@Serializable
data class ApiAccount(val userId: Long, val partyId: Long, val loginName: String)
