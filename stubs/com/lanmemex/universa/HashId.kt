// Stand-in for the universa HashId, which can't be had: a SHA3-256 digest of the data.
package com.lanmemex.universa

import java.security.MessageDigest
import java.util.Base64

class HashId(val digest: ByteArray) {
    fun toBase64String(): String = Base64.getEncoder().encodeToString(digest)

    companion object {
        fun of(data: ByteArray) = HashId(MessageDigest.getInstance("SHA3-256").digest(data))
    }
}
