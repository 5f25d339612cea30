/*
 * Lazily builds a log line naming the currency pair being watched.
 */
package com.lanmemex.uass.shared.trader

internal class DepthOfMarketWatchLog(private val currencyPair: CurrencyPair) : () -> String {

    override fun invoke() = "watching par $currencyPair"
}
