package com.lanmemex.uass.shared.api

import com.lanmemex.uass.shared.ApiOperation
import com.lanmemex.uass.shared.trader.CandleStick
import com.lanmemex.uass.shared.trader.DepthOfMarket
import com.lanmemex.uass.shared.trader.StatSampleRate
import com.lanmemex.uass.shared.trader.TradeOrder
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable
import net.sylerio.mptools.Now

/**
 * Every push kind is a nested subclass. createdAt is stamped when the push is built and serialized
 * as an ISO-8601 string.
 */
@Serializable
sealed class Push(
    @Serializable(with=InstantIso8601Serializer::class) val createdAt: Instant = Now()
) {
    class AccountChanged(
        val apiAccount: ApiAccount,
        val operation: ApiOperation?
    ) : Push()

    class TraderOrderChanged(
        val order: TradeOrder,
    )

    /**
     * The map keeps at most one candle per sample rate.
     */
    class DepthOfMarketChanged(
        val depthOfMarket: DepthOfMarket,
        val incompleteCandles: Map<StatSampleRate,CandleStick>,
    ): Push()

    companion object
}
