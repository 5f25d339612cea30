/*
 * Turns a stream of counts into the lifecycle of one background snapshot stream for the currency
 * pair. The job, last instant and snapshot flow arrive as shared references, so the running job
 * persists between emits and streamSnapshots works on the caller's state.
 */
package com.lanmemex.uass.shared.trader

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant

import net.sylerio.mp_logger.info

import kotlin.jvm.internal.Ref

internal class SnapshotEmitCollector(
    job: Ref.ObjectRef<Job?>,
    currencyPair: CurrencyPair,
    lastInstant: Ref.ObjectRef<Instant>,
    snapshotFlow: MutableStateFlow<OrderbookSnapshot>
) : FlowCollector<Int> {

    private val job = job
    private val currencyPair = currencyPair
    private val lastInstant = lastInstant
    private val snapshotFlow = snapshotFlow

    // starts the snapshot job on a positive count and cancels it once the count drops below one
    override suspend fun emit(value: Int) {
        when {
            // The null check stops repeated positive counts from launching a second job.
            value > 0 && job.element == null -> {
                Trader.info(snapshotStartMessage(currencyPair))

                // GlobalScope ties the job to no caller scope, so only the cancel branch below
                // stops it.
                job.element = GlobalScope.launch {
                    streamSnapshots(currencyPair, lastInstant, snapshotFlow)
                }
            }
            value < 1 && job.element != null -> {
                Trader.info(snapshotStopMessage(currencyPair))

                job.element?.cancel()
                job.element = null
            }
        }
    }
}
