package com.lanmemex.uass.shared.trader

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

/**
 * The rates at which the server samples a pair's candles.
 */
enum class StatSampleRate(val duration: Duration) {
    MINUTE(1.minutes),
    FIVE_MINUTES(5.minutes),
    HOUR(1.hours)
}
