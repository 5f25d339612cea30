/*
 * Serializable sign-in request carrying one signed record as raw bytes.
 */
package com.lanmemex.uass.shared

import kotlinx.serialization.Serializable

@Serializable
data class PerformSignInRequest(
    val signedRecord: ByteArray
)
