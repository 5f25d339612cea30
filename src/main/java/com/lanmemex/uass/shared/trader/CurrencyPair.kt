/*
 * Serializable pairing of a base and a quote currency, with a label built from their codes.
 */
package com.lanmemex.uass.shared.trader

import com.lanmemex.uass.shared.Currency
import kotlinx.serialization.Serializable

@Serializable
data class CurrencyPair(val base: Currency, val quote: Currency) {
    /**
     * Computed again on each access, so a base code BTC and a quote code USD give "BTC/USD".
     */
    val label: String get() = "${base.code}/${quote.code}"
}
