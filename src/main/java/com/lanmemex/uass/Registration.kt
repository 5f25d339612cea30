/*
 * Serializable pairing of a login hash with an IdentifiableKey; kotlinx.serialization generates
 * its serializer.
 */
package com.lanmemex.uass

import kotlinx.serialization.Serializable
import net.sylerio.unikrypto.IdentifiableKey

@Serializable
class Registration (
    val loginHash: ByteArray,
    val loginKey: IdentifiableKey
)
