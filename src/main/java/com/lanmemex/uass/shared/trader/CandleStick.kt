/*
 * Holds one serializable price candle and can build a random candle scattered around a given
 * value.
 */
package com.lanmemex.uass.shared.trader

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import kotlinx.serialization.Serializable

@Serializable
data class CandleStick(
    val open: Double,
    val close: Double,
    val min: Double,
    val max: Double
) {
    /**
     * Midpoint of open and close, ignoring min and max.
     */
    internal val median = (open + close) / 2

    companion object {

        fun randomAround(
            value: Double,
            variation: Double = value * 0.07
        ): CandleStick {
            // Base lands anywhere within value plus or minus variation; default variation is 7% of
            // value.
            val base = value + variation * Random.nextDouble(-1.0, 1.0)
            val change = variation * (Random.nextDouble() * 2 - 1)
            val absChange = abs(change)

            // Open and close mirror base: base 100, change -3 gives open 97, close 103.
            val open = base + change
            val end = base - change
            val mi = min(open, end)
            val ma = max(open, end)
            return CandleStick(
                open = open,
                close = end,
                min = mi - absChange * Random.nextDouble(),
                max = ma + absChange * Random.nextDouble()
            )
        }
    }

}
