/*
 * Error kinds; raise throws a UassError carrying the constant, with message NAME or NAME: text, as
 * NOT_FOUND: notes.
 */
package com.lanmemex.uass.shared

import com.lanmemex.uass.UassError

enum class ErrorCode {
    INTERNAL_ERROR,
    CONNECTION_FAILED,
    NOT_SIGNED_IN,
    LOGIN_IN_USE,
    AUTH_FAILED,
    NOT_FOUND,
    UNKNOWN_COMMAND;

    fun raise(text: String? = null): Nothing = throw UassError(if (text == null) name else "$name: $text", this)
}
