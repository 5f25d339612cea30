package com.lanmemex.uass.realtime

import com.lanmemex.uass.shared.api.PushPayload

import kotlinx.coroutines.flow.FlowCollector

/**
 * Passes only account change payloads on to the wrapped collector.
 */
@ExperimentalUnsignedTypes
internal class AccountChangedFilter(private val flow: FlowCollector<PushPayload.AccountChanged>) : FlowCollector<PushPayload> {
    /**
     * Other payload types are dropped without notice; matches are passed on as the narrowed type.
     */
    override suspend fun emit(value: PushPayload) {
        if (value is PushPayload.AccountChanged) {
            flow.emit(value)
        }
    }
}
