/*
 * Models the messages pushed to clients: a sealed base stamps each one with a creation time, and
 * each subclass carries one kind of change, so kotlinx.serialization can encode any of them
 * polymorphically.
 */
package com.lanmemex.uass.shared.api

import com.lanmemex.uass.shared.ApiOperation
import com.lanmemex.uass.shared.trader.CandleStick
import com.lanmemex.uass.shared.trader.CurrencyPair
import com.lanmemex.uass.shared.trader.DepthOfMarket
import com.lanmemex.uass.shared.trader.StatSampleRate
import com.lanmemex.uass.shared.trader.TradeOrder
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable
import net.sylerio.mptools.Now

@Serializable
sealed class PushPayload(
    @Serializable(with=InstantIso8601Serializer::class) val createdAt: Instant = Now()
) {
    @Serializable
    class AccountChanged(
        val apiAccount: ApiAccount,
        val operation: ApiOperation?
    ) : PushPayload()

    @Serializable
    class TraderOrderChanged(
        val order: TradeOrder,
    ) : PushPayload()

    @Serializable
    class DepthOfMarketChanged(
        val depthOfMarket: DepthOfMarket,
        val incompleteCandles: Map<StatSampleRate,CandleStick>,
    ): PushPayload()

    /**
     * The current, still changing candle of a pair at one sample rate.
     */
    @Serializable
    class JumpingCandleStick(
        val currencyPair: CurrencyPair,
        val statSampleRate: StatSampleRate,
        val start: Instant,
        val stick: CandleStick,
    ): PushPayload()

    companion object
}
