/*
 * Runs the library's main paths once against a server and prints each result. It connects,
 * registers a random login with a random 32-byte record and signs in with the same record. It then
 * writes and reads back a user data entry, lists the currency pairs and reads the first pair's
 * order book. Last, it watches that pair on the realtime channel until one depth push arrives,
 * then turns the watch off.
 */
package com.lanmemex.uass.example

import com.lanmemex.uass.DerivationParams
import com.lanmemex.uass.GuestAPI
import com.lanmemex.uass.LocalString
import com.lanmemex.uass.RealtimeChannel
import com.lanmemex.uass.UserAccount
import com.lanmemex.uass.shared.AccountInfo
import com.lanmemex.uass.shared.Command
import com.lanmemex.uass.shared.PerformSignInRequest
import com.lanmemex.uass.shared.RegisterArgs
import com.lanmemex.uass.shared.UserGetDataArgs
import com.lanmemex.uass.shared.UserSetDataArgs
import com.lanmemex.uass.shared.api.PushPayload
import com.lanmemex.uass.shared.cmdUserGetData
import com.lanmemex.uass.shared.cmdUserSetData
import com.lanmemex.uass.shared.trader.Xchange
import kotlin.random.Random
import kotlin.system.exitProcess
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Uses the library against a running server: the root URL from the first argument, else the
 * stand-in on this machine.
 */
fun main(args: Array<String>): Unit = runBlocking {
    GuestAPI.connect(args.firstOrNull() ?: "http://127.0.0.1:8089/p1")
    // connect has already completed the deferred before returning, so this await does not wait.
    val connection = GuestAPI.connection.await().rootConnection

    val login = "user${Random.nextInt(100000)}"
    // The record is sent at registration and again at sign-in, so both must be the same bytes.
    val record = Random.nextBytes(32)
    val registered: AccountInfo = Command.AUTH_REGISTER.call(connection,
        RegisterArgs(login, DerivationParams(100000, Random.nextBytes(16)), record))
    println("registered: $registered")
    // updateAccount also writes the info under SAVED_ACCOUNT, so a later connect with the same
    // storage restores it.
    GuestAPI.updateAccount(UserAccount(Command.PERFORM_SIGN_IN.call(connection, PerformSignInRequest(record))))
    println("signed in as ${GuestAPI.currentAccount?.info}")

    cmdUserSetData(UserSetDataArgs("greeting", "hello".encodeToByteArray()))
    println("user data read back: ${cmdUserGetData(UserGetDataArgs("greeting")).encryptedData.decodeToString()}")

    val pairs = Xchange.currencyPairs()
    println("pairs: ${pairs.map { it.label }}")
    // filterNotNull skips null values, and first suspends until the first real snapshot.
    val book = Xchange.orderbookFor(pairs.first()).filterNotNull().first()
    println("order book of ${book.currencyPair.label}: bids ${book.bids}, asks ${book.asks}")

    RealtimeChannel.watchPair(pairs.first(), true)
    // pushes carries every push kind; only the first depth change is taken.
    val push = RealtimeChannel.pushes().filterIsInstance<PushPayload.DepthOfMarketChanged>().first()
    println("first push: ${push.depthOfMarket.currencyPair.label}, candles ${push.incompleteCandles}")
    // Pair watches are counted, as pairWatchIsCounted shows, so this one false undoes the single
    // true above.
    RealtimeChannel.watchPair(pairs.first(), false)

    println(LocalString.CANCEL.t)
    exitProcess(0)
}
