/*
 * Serializable argument object pairing a string dataKey with an encryptedData byte array.
 */
package com.lanmemex.uass.shared

import kotlinx.serialization.Serializable

@Serializable
data class UserSetDataArgs(val dataKey: String, val encryptedData: ByteArray)
