/*
 * Tests the signed-in paths against a loopback server. Every test relies on state set once in
 * start: the server runs, the session is open, alice is registered with a fixed record and is
 * signed in with it, and updateAccount has stored the account. The tests then cover auth results
 * and storage, user data, order book polling, raw realtime commands, counted pair watches, account
 * change pushes, and logs with a test import.
 */
package com.lanmemex.uass

import com.lanmemex.uass.server.standInPort
import com.lanmemex.uass.server.startStandInServer
import com.lanmemex.uass.shared.AccountInfo
import com.lanmemex.uass.shared.ApiOperation
import com.lanmemex.uass.shared.ApiTestImportArgs
import com.lanmemex.uass.shared.Command
import com.lanmemex.uass.shared.Currency
import com.lanmemex.uass.shared.EmptyResult
import com.lanmemex.uass.shared.PerformSignInRequest
import com.lanmemex.uass.shared.RegisterArgs
import com.lanmemex.uass.shared.UserGetDataArgs
import com.lanmemex.uass.shared.UserSetDataArgs
import com.lanmemex.uass.shared.api.PushPayload
import com.lanmemex.uass.shared.cmdTestImport
import com.lanmemex.uass.shared.cmdUserDropData
import com.lanmemex.uass.shared.cmdUserGetData
import com.lanmemex.uass.shared.cmdUserSetData
import com.lanmemex.uass.shared.trader.CurrencyPair
import com.lanmemex.uass.shared.trader.StatSampleRate
import com.lanmemex.uass.shared.trader.Xchange
import java.math.BigDecimal
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import net.sylerio.boss_serialization.BossDecoder
import org.junit.BeforeClass

/** One start for all: connected, then registered and signed in. */
class SignedInJobsTest {
    companion object {
        /**
         * BTC/USDT is one of the pairs that startStandInServer serves.
         */
        val pair = CurrencyPair(Currency("BTC"), Currency("USDT"))
        /**
         * The same bytes register and sign in, so sign-in finds alice.
         */
        val record = byteArrayOf(4, 2)
        val register = RegisterArgs("alice", DerivationParams(1000, byteArrayOf(1)), record)
        lateinit var registered: AccountInfo
        lateinit var signedIn: AccountInfo

        @BeforeClass @JvmStatic
        fun start() = runBlocking {
            startStandInServer()
            GuestAPI.connect("http://127.0.0.1:$standInPort/p1")
            val connection = GuestAPI.connection.await().rootConnection
            registered = Command.AUTH_REGISTER.call(connection, register)
            signedIn = Command.PERFORM_SIGN_IN.call(connection, PerformSignInRequest(record))
            // After this, currentAccount and the entry stored under SAVED_ACCOUNT both hold
            // signedIn.
            GuestAPI.updateAccount(UserAccount(signedIn))
        }
    }

    @Test
    fun authCommands() = runBlocking {
        assertEquals("alice", registered.loginName)
        // Register and sign-in must give equal AccountInfo: the same ids and login.
        assertEquals(registered, signedIn)
        assertEquals(signedIn.userId, GuestAPI.currentAccount?.userId)
        assertEquals(signedIn, GuestAPI.storage.get<AccountInfo>(GuestAPI.SAVED_ACCOUNT))
        val connection = GuestAPI.connection.await().rootConnection
        // Type arguments are written out because the discarded result gives nothing to infer from;
        // a second alice must fail with LOGIN_IN_USE.
        val e = assertFailsWith<Exception> { Command.AUTH_REGISTER.call<RegisterArgs, AccountInfo>(connection, register) }
        assertTrue(e.message!!.startsWith("LOGIN_IN_USE"))
    }

    @Test
    fun userData() = runBlocking {
        cmdUserSetData(UserSetDataArgs("notes", byteArrayOf(1, 2, 3)))
        assertTrue(cmdUserGetData(UserGetDataArgs("notes")).encryptedData.contentEquals(byteArrayOf(1, 2, 3)))
        // After the drop, a read must fail with a message starting NOT_FOUND.
        cmdUserDropData(UserGetDataArgs("notes"))
        val e = assertFailsWith<Exception> { cmdUserGetData(UserGetDataArgs("notes")) }
        assertTrue(e.message!!.startsWith("NOT_FOUND"))
    }

    @Test
    fun exchangeReads() = runBlocking {
        assertTrue(pair in Xchange.currencyPairs())
        val book = Xchange.orderbookFor(pair)
        // Waits at most five seconds for two non-null snapshots; the newer createdAt of the second
        // shows the book is polled again.
        val (first, second) = withTimeout(5000) { book.filterNotNull().take(2).toList() }
        assertEquals(pair, second.currencyPair)
        assertTrue(second.createdAt > first.createdAt)
        // with no collector left, polling stops and the value stays
        delay(500)
        val last = book.value
        delay(2500)
        // assertSame, not assertEquals: the same object shows no poll replaced the value in 2.5
        // seconds.
        assertSame(last, book.value)
    }

    @Test
    fun realtimeChannelCommand() = runBlocking<Unit> {
        // command returns the encoded reply, which is decoded here as EmptyResult.
        val reply = RealtimeChannel.channel().command("Push.Logs.start")
        assertIs<EmptyResult>(BossDecoder.decodeFrom<EmptyResult>(reply))
    }

    @Test
    fun pairWatchIsCounted() = runBlocking {
        // Waits up to two seconds for a depth push of this pair; null means none came.
        suspend fun nextPush() = withTimeoutOrNull(2000) {
            RealtimeChannel.pushes().filterIsInstance<PushPayload.DepthOfMarketChanged>()
                .first { it.depthOfMarket.currencyPair == pair }
        }
        RealtimeChannel.watchPair(pair, true)
        // Two ons need two offs: after one off pushes still come, and after the second none do.
        RealtimeChannel.watchPair(pair, true)
        assertNotNull(nextPush())
        RealtimeChannel.watchPair(pair, false)
        assertNotNull(nextPush())
        RealtimeChannel.watchPair(pair, false)
        delay(500)
        assertNull(nextPush())
        // A third off, with no watch left, must not throw.
        RealtimeChannel.watchPair(pair, false)
        // getLastStick must answer for the pair and rate asked, with no watch on.
        val stick = RealtimeChannel.getLastStick(pair, StatSampleRate.MINUTE)
        assertEquals(pair, stick.currencyPair)
        assertEquals(StatSampleRate.MINUTE, stick.statSampleRate)
    }

    @Test
    fun accountWatch() = runBlocking {
        val flow = RealtimeChannel.accountsFlow()
        // UNDISPATCHED starts collecting at once, before setData below, so its change push is not
        // missed.
        val change = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(3000) { flow.first() } }
        cmdUserSetData(UserSetDataArgs("watched", byteArrayOf(9)))
        assertEquals(signedIn.userId, change.await().apiAccount.userId)
        // Awaiting twice gives the same result.
        assertEquals(ApiOperation.SET_DATA, change.await().operation)
    }

    @Test
    fun serverLogsAndTestImport() = runBlocking<Unit> {
        RealtimeChannel.subscribeToLogs()
        // Checks only that the subscription does not throw and that the import returns
        // EmptyResult.
        assertIs<EmptyResult>(cmdTestImport(ApiTestImportArgs(Currency("USDT"), BigDecimal("12.50"))))
    }
}
