/*
 * Tests that need no server: keys made ahead, the Russian texts, UniHash ids, a console without
 * colours, and the local candle flow.
 */
package com.lanmemex.uass

import com.lanmemex.uass.shared.Currency
import com.lanmemex.uass.shared.trader.CandleStick
import com.lanmemex.uass.shared.trader.CurrencyPair
import com.lanmemex.uass.shared.trader.HistoryInterval
import com.lanmemex.uass.shared.trader.Xchange
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.sylerio.mptools.ColorConsoleDisabled
import net.sylerio.mptools.Style
import net.sylerio.universax.UniHash

class OfflineJobsTest {
    @Test
    fun keysAheadAreDistinctRsaKeys() = runBlocking {
        val k1 = AhedKeyGenerator.getKey()
        val k2 = AhedKeyGenerator.getKey()
        assertEquals("RSA", k1.key.algorithm)
        // Different encodings show that two calls never hand out the same key.
        assertFalse(k1.key.encoded.contentEquals(k2.key.encoded))
    }

    @Test
    fun russianTexts() {
        // Expects exactly the texts that translatorRU2 gives.
        assertEquals("Отмена", LocalString.CANCEL.t)
        assertTrue(LocalString.KGAM.t.startsWith("Генерация ключей"))
    }

    @Test
    fun hashIds() {
        val id = UniHash.ofString("привет")
        // ofString of a string must match ofBytes of its UTF-8 bytes.
        assertTrue(id.id.contentEquals(UniHash.ofBytes("привет".toByteArray()).id))
        // unpack rebuilds a hash with the same id and string form.
        val unpacked = UniHash.unpack(id.id)
        assertTrue(unpacked.id.contentEquals(id.id))
        assertEquals(id.asString, unpacked.asString)
        // One added character must change the id.
        assertFalse(id.id.contentEquals(UniHash.ofString("привет!").id))
    }

    @Test
    fun colourlessConsole() {
        // An anonymous ColorConsoleDisabled: every style, alone or chained, must be the single
        // NotApplied object.
        with(object : ColorConsoleDisabled {}) {
            assertSame(Style.NotApplied, bold)
            assertSame(Style.NotApplied, red.bold)
            assertSame(Style.NotApplied, green.underline.white)
        }
    }

    @Test
    fun testCandles() = runBlocking {
        val pair = CurrencyPair(Currency("BTC"), Currency("USDT"))
        val flow = Xchange.getFlow(pair, HistoryInterval.HOUR)
        // nothing is made while nobody collects
        delay(200)
        assertTrue(flow.replayCache.isEmpty())
        // Once collected, the first event must arrive within one second.
        val event = withTimeout(1000) { flow.first() }
        assertEquals(pair, event.currencyPair)
        assertEquals(HistoryInterval.HOUR, event.interval)
        // Checks 100 random candles: min is at most the lower of open and close, and max at least
        // the higher.
        repeat(100) {
            val s = CandleStick.randomAround(100.0)
            assertTrue(s.min <= minOf(s.open, s.close) && s.max >= maxOf(s.open, s.close))
        }
    }
}
