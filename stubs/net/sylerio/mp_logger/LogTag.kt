// Stand-in for the mp_logger library, which can't be had: tagged log lines on the console.
package net.sylerio.mp_logger

open class LogTag(val tag: String)

private fun LogTag.log(level: String, text: String) = println("$level $tag: $text")

fun LogTag.debug(message: () -> String) = log("D", message())

fun LogTag.info(message: () -> String) = log("I", message())

fun LogTag.warning(message: () -> String) = log("W", message())

fun LogTag.exception(message: () -> Pair<String, Throwable>) {
    val (text, t) = message()
    log("E", "$text: $t")
}
