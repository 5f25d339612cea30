/*
 * Adapts a HashId to UniHashId: the id is its digest bytes, and the Base64 text is built once, on
 * first read.
 */
package net.sylerio.universax

import com.lanmemex.universa.HashId

class JvmHashIdImpl(hid: HashId): UniHashId {
    override val id: ByteArray = hid.digest

    override val asString: String by lazy { hid.toBase64String() }
}
