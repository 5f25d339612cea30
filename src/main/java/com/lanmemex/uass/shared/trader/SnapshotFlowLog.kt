/*
 * Lazily builds a log line showing the snapshot state flow through its string form.
 */
package com.lanmemex.uass.shared.trader

import kotlinx.coroutines.flow.MutableStateFlow

internal class SnapshotFlowLog(private val snapshotFlow: MutableStateFlow<OrderbookSnapshot>) : () -> String {
    override fun invoke() = "sf: $snapshotFlow"

}
