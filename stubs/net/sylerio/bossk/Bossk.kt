// Stand-in for the bossk library, which can't be had: only the reader over bytes that the decoder takes.
package net.sylerio.bossk

object Bossk {
    class ByteArrayReader(val data: ByteArray)
}
