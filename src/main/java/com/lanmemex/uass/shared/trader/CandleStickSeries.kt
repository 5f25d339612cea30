/*
 * Serializable series of candlesticks for one currency pair, with a start instant written as an
 * ISO 8601 string and a spacing given in whole seconds.
 */
package com.lanmemex.uass.shared.trader

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class CandleStickSeries(
    val currencyPair: CurrencyPair,

    @Serializable(with = InstantIso8601Serializer::class)
    val start: Instant,
    val intervalSeconds: Int,
    val sticks: List<CandleStick>
)
