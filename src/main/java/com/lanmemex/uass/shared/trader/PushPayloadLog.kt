/*
 * Lazily builds a log line showing a collected push payload.
 */
package com.lanmemex.uass.shared.trader

import com.lanmemex.uass.shared.api.PushPayload

internal class PushPayloadLog(private val payload: PushPayload) : () -> String {

    override fun invoke() = "collected: $payload"

}
