/*
 * Ties one candle to its currency pair, start instant and interval.
 */
package com.lanmemex.uass.shared.trader

import kotlinx.datetime.Instant

data class CandleStickEvent(
    val currencyPair: CurrencyPair,
    val start: Instant,
    val interval: HistoryInterval,
    val stick: CandleStick,
)
