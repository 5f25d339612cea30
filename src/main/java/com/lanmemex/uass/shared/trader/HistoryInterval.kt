package com.lanmemex.uass.shared.trader

import kotlin.time.Duration
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

/**
 * The span of one candle in a history or a candle flow.
 */
enum class HistoryInterval(val duration: Duration) {
    MINUTE(1.minutes),
    HOUR(1.hours),
    DAY(1.days)
}
