/*
 * Factory contract for UniHashId values; ofString turns text into bytes with ktor's toByteArray
 * and then delegates to ofBytes.
 */
package net.sylerio.universax

import io.ktor.utils.io.core.toByteArray

interface UniHashIdProvider {
    fun unpack(packed: ByteArray): UniHashId

    fun ofBytes(data: ByteArray): UniHashId

    fun ofString(data: String): UniHashId = ofBytes(data.toByteArray())
}
