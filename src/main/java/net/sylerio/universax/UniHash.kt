/*
 * Shared provider that wraps results in JvmHashIdImpl: unpack passes packed bytes to the HashId
 * constructor, and ofBytes goes through HashId.of.
 */
package net.sylerio.universax

import com.lanmemex.universa.HashId

val UniHash: UniHashIdProvider = object : UniHashIdProvider {
    override fun unpack(packed: ByteArray): UniHashId {
        return JvmHashIdImpl(HashId(packed))
    }

    override fun ofBytes(data: ByteArray): UniHashId = JvmHashIdImpl(HashId.of(data))
}
