/*
 * Turns a stream of boolean signals into depth-of-market fetches: each true value requests the
 * current depth of market for the pair and emits the result downstream, while false values do
 * nothing.
 */
package com.lanmemex.uass.shared.trader

import com.lanmemex.uass.shared.api.cmdTraderGetDepthOfMarket

import kotlinx.coroutines.flow.FlowCollector

internal class DepthOfMarketFetchCollector(
    flow: FlowCollector<DepthOfMarket>,
    currencyPair: CurrencyPair
) : FlowCollector<Boolean> {

    private val flow = flow
    private val currencyPair = currencyPair

    override suspend fun emit(value: Boolean) {
        if (value) {
            // request the current depth of market
            val depthOfMarket = cmdTraderGetDepthOfMarket(currencyPair)

            flow.emit(depthOfMarket)
        }
    }
}
