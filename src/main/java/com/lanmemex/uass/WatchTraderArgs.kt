/*
 * Arguments of the realtime pair commands: a pair's watch on or off, and its last candle at a
 * rate.
 */
package com.lanmemex.uass

import com.lanmemex.uass.shared.trader.CurrencyPair
import com.lanmemex.uass.shared.trader.StatSampleRate
import kotlinx.serialization.Serializable

@Serializable
data class WatchTraderArgs(val currencyPair: CurrencyPair, val on: Boolean)

@Serializable
data class WatchTraderLastStickArgs(val currencyPair: CurrencyPair, val statSampleRate: StatSampleRate)
