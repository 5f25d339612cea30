package com.lanmemex.uass

import com.lanmemex.uass.shared.ErrorCode

/**
 * code is set when the error was raised through an ErrorCode.
 */
open class UassError(message: String, val code: ErrorCode? = null) : Exception(message)
