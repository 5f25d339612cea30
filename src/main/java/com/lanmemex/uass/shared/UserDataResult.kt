/*
 * Carries an encryptedData byte array and its createdAt Instant, serializable with
 * kotlinx.serialization.
 */
package com.lanmemex.uass.shared

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class UserDataResult(val encryptedData: ByteArray, val createdAt: Instant)
