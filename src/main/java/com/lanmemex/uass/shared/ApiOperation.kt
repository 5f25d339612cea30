package com.lanmemex.uass.shared

/**
 * What changed an account.
 */
enum class ApiOperation {
    SET_DATA,
    DROP_DATA
}
