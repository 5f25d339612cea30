@file:UseSerializers(BigDecimalSerializer::class)

package com.lanmemex.uass.shared.trader

import com.lanmemex.uass.shared.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

/**
 * An order of the book: its price and the amount of the base currency.
 */
@Serializable
data class TradeOrder(val price: BigDecimal, val amount: BigDecimal)

/**
 * The order book of a pair as it stood at createdAt; the best bid and ask come first.
 */
@Serializable
data class OrderbookSnapshot(
    val currencyPair: CurrencyPair,
    val bids: List<TradeOrder>,
    val asks: List<TradeOrder>,
    val createdAt: Instant
)

/**
 * The price levels of a pair's book, each with the amount standing at that price.
 */
@Serializable
data class DepthOfMarket(
    val currencyPair: CurrencyPair,
    val bids: List<TradeOrder>,
    val asks: List<TradeOrder>
)
