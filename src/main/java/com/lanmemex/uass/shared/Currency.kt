/*
 * A currency named by its code, such as BTC or USDT.
 */
package com.lanmemex.uass.shared

import kotlinx.serialization.Serializable

@Serializable
data class Currency(val code: String)
