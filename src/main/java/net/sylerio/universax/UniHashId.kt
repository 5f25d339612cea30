/*
 * Common view of a hash id as raw bytes plus a string form.
 */
package net.sylerio.universax

interface UniHashId {
    val id: ByteArray
    val asString: String
}
