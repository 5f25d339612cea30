package net.sylerio.mptools

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import net.sylerio.mp_logger.LogTag
import net.sylerio.mp_logger.exception

/**
 * Hex dump, 16 bytes a line after the offset.
 */
fun ByteArray.toDump(): String =
    asList().chunked(16).withIndex().joinToString("\n") { (i, line) ->
        "%04x: ".format(i * 16) + line.joinToString(" ") { "%02x".format(it) }
    }

fun Now(): Instant = Clock.System.now()

/**
 * Runs block; a failure is logged under this tag and swallowed, and gives null.
 */
inline fun <T> LogTag.reportExceptions(block: () -> T): T? =
    try {
        block()
    } catch (t: Throwable) {
        exception { "unexpected error" to t }
        null
    }
