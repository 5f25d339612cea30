/*
 * Serves trader market data: one shared, polled orderbook flow per currency pair, the list of
 * currency pairs, and candlestick event flows, which getFlow fills with random data. Orderbook
 * flows are cached under a mutex. Each flow's subscriber count starts a one-second polling
 * coroutine when the first collector arrives and cancels it when the last one leaves.
 */
package com.lanmemex.uass.shared.trader

import com.lanmemex.uass.shared.EmptyResult
import com.lanmemex.uass.shared.api.TraderGetBookArgs
import com.lanmemex.uass.shared.api.cmdTraderGetBook
import com.lanmemex.uass.shared.api.cmdTraderListCurrecyPairs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import net.sylerio.mp_logger.LogTag
import net.sylerio.mp_logger.exception
import net.sylerio.mp_logger.info
import kotlin.random.Random

object Xchange : LogTag("XCHG") {
    fun getHistory(
        currencyPair: CurrencyPair,
        start: Instant,
        end: Instant?,
        interval: HistoryInterval
    ):  CandleStickSeries
    {
        throw NotImplementedError()
    }

    /**
     * Held around the cache lookup so that concurrent callers for one pair get a single flow and a
     * single watcher.
     */
    private val orderbookMutex = Mutex()
    /**
     * Keyed by currencyPair.toString(). Nothing here removes entries, so each pair's flow and its
     * subscription collector persist once created.
     */
    private val orderbooks = mutableMapOf<String, StateFlow<OrderbookSnapshot?>>()

    suspend fun orderbookFor(currencyPair: CurrencyPair): StateFlow<OrderbookSnapshot?> =
        orderbookMutex.withLock {
            orderbooks.getOrPut(currencyPair.toString()) {
                // Captured by the closures below. lastInstant is null for the first request, then
                // holds the latest snapshot's createdAt, and it is kept across stop and restart.
                var job: Job? = null
                var lastInstant: Instant? = null
                MutableStateFlow<OrderbookSnapshot?>(null).apply {
                    // poll the orderbook only while someone is subscribed
                    subscriptionCount.map { it > 0 }
                        .distinctUntilChanged()
                        .onEach {
                            if (it) {
                                info { "starting orderbook watcher $currencyPair" }
                                job = GlobalScope.launch {
                                    while (isActive) {
                                        try {
                                            // The value stays null until the first snapshot
                                            // arrives.
                                            cmdTraderGetBook(TraderGetBookArgs(currencyPair, lastInstant)).let {
                                                lastInstant = it.createdAt
                                                value = it
                                            }
                                        } catch (e: Throwable) {
                                            exception { "failed to get orderbook for $currencyPair" to e }
                                        }
                                        // The delay runs after each request completes, so polls
                                        // are spaced by request time plus one second.
                                        delay(1000)
                                    }
                                }
                            } else {
                                info { "cancelling orderbook watcher $currencyPair" }
                                // The flow is not cleared, so the next subscriber sees the last
                                // snapshot until a new poll lands.
                                job?.cancel()
                                job = null
                            }
                        }
                        .launchIn(GlobalScope)
                }
            }
        }

    suspend fun currencyPairs(): List<CurrencyPair> = cmdTraderListCurrecyPairs(EmptyResult())

    /**
     * Delegates to the random generator, so every call yields a new, independent series.
     */
    fun getFlow(currencyPair: CurrencyPair, interval: HistoryInterval): SharedFlow<CandleStickEvent> =
        getTestFlow(currencyPair, interval)

    fun getTestFlow(currencyPair: CurrencyPair, interval: HistoryInterval): SharedFlow<CandleStickEvent> {
        // A replay of 1024 lets a late collector receive up to 1024 past events, and emit suspends
        // only when both buffers are full.
        val sf = MutableSharedFlow<CandleStickEvent>(1024, 1024)
        // Each call starts its own coroutine, which emits only while someone collects; while
        // nobody does, it waits, so a flow that is dropped takes its coroutine with it.
        GlobalScope.launch {
            var stick = CandleStick.randomAround(Random.nextDouble(17.0, 211.2))
            var start = Clock.System.now()
            while(true) {
                if( !isActive ) break
                // Blocks production while nobody collects. Because start advances per emitted
                // event rather than by wall clock, after a pause the next start follows the
                // previous one by a single interval.
                sf.subscriptionCount.first { it > 0 }
                sf.emit(CandleStickEvent(currencyPair, start, interval, stick))
                delay(interval.duration)
                start = start.plus(interval.duration)
                // Centres each new stick on the previous median, giving a random walk from a start
                // drawn in [17.0, 211.2).
                stick = CandleStick.randomAround(stick.median)
            }
        }
        return sf.asSharedFlow()
    }

}
