/*
 * Serializable registration payload bundling login name, derivation parameters and signed record
 * bytes.
 */
package com.lanmemex.uass.shared

import com.lanmemex.uass.DerivationParams
import kotlinx.serialization.Serializable

@Serializable
data class RegisterArgs(
    val loginName: String,
    val derivationParams: DerivationParams,
    val signedRecord: ByteArray
)
