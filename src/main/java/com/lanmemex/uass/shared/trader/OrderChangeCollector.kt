/*
 * Narrows a push payload stream to trade orders: only TraderOrderChanged payloads pass their order
 * to the wrapped collector, and all others are dropped.
 */
package com.lanmemex.uass.shared.trader

import com.lanmemex.uass.shared.api.PushPayload

import kotlinx.coroutines.flow.FlowCollector

internal class OrderChangeCollector(private val flow: FlowCollector<TradeOrder>) :
    FlowCollector<PushPayload> {

    override suspend fun emit(value: PushPayload) {
        if (value is PushPayload.TraderOrderChanged)
            flow.emit(value.order)
    }
}
