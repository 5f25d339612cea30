/*
 * Logs each push payload and forwards depth-of-market changes downstream, dropping one that equals
 * the value held in the shared reference.
 */
package com.lanmemex.uass.shared.trader

import com.lanmemex.uass.shared.api.PushPayload

import kotlinx.coroutines.flow.FlowCollector

import net.sylerio.mp_logger.info

import kotlin.jvm.internal.Ref

internal class DepthOfMarketPushCollector(
    last: Ref.ObjectRef<DepthOfMarket?>,
    flow: FlowCollector<DepthOfMarket>
) : FlowCollector<PushPayload> {

    private val lastRef = last
    private val flow = flow

    override suspend fun emit(payload: PushPayload) {

        Trader.info(PushPayloadLog(payload))

        if (payload is PushPayload.DepthOfMarketChanged) {
            // A match is skipped only once, because clearing the reference lets the next identical
            // payload through; emitted values are never stored here.
            if (lastRef.element == null || payload.depthOfMarket != lastRef.element) {
                flow.emit(payload.depthOfMarket)
            } else {
                // skip same value
                lastRef.element = null
            }
        }
    }
}
