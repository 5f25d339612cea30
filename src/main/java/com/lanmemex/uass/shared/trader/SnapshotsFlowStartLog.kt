/*
 * Lazily builds a log line tagged with the given currency pair.
 */
package com.lanmemex.uass.shared.trader

internal class SnapshotsFlowStartLog(private val currencyPair: CurrencyPair) : () -> String {
    override fun invoke() = "creor-1 $currencyPair"

}
