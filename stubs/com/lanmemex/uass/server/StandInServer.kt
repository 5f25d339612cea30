// Stand-in for the service's server, which can't be had: one program on loopback that keeps its
// state in memory. POST /p1 opens sessions and answers commands; WS /push1 is the realtime
// channel. Sign-in checks no signature: the registered signedRecord alone identifies the account.
package com.lanmemex.uass.server

import com.lanmemex.uass.WatchTraderArgs
import com.lanmemex.uass.WatchTraderLastStickArgs
import com.lanmemex.uass.shared.AccountInfo
import com.lanmemex.uass.shared.ApiOperation
import com.lanmemex.uass.shared.ApiTestImportArgs
import com.lanmemex.uass.shared.Currency
import com.lanmemex.uass.shared.EmptyResult
import com.lanmemex.uass.shared.ErrorCode
import com.lanmemex.uass.shared.PerformSignInRequest
import com.lanmemex.uass.shared.RegisterArgs
import com.lanmemex.uass.shared.UserDataResult
import com.lanmemex.uass.shared.UserGetDataArgs
import com.lanmemex.uass.shared.UserSetDataArgs
import com.lanmemex.uass.shared.api.ApiAccount
import com.lanmemex.uass.shared.api.AsyncBlock
import com.lanmemex.uass.shared.api.PayloadBlock
import com.lanmemex.uass.shared.api.PushPayload
import com.lanmemex.uass.shared.api.TraderGetBookArgs
import com.lanmemex.uass.shared.trader.CandleStick
import com.lanmemex.uass.shared.trader.CurrencyPair
import com.lanmemex.uass.shared.trader.DepthOfMarket
import com.lanmemex.uass.shared.trader.OrderbookSnapshot
import com.lanmemex.uass.shared.trader.StatSampleRate
import com.lanmemex.uass.shared.trader.TradeOrder
import io.ktor.application.call
import io.ktor.application.install
import io.ktor.http.HttpStatusCode
import io.ktor.http.cio.websocket.Frame
import io.ktor.http.cio.websocket.close
import io.ktor.http.cio.websocket.readBytes
import io.ktor.request.header
import io.ktor.request.receive
import io.ktor.response.respondBytes
import io.ktor.response.respondText
import io.ktor.routing.post
import io.ktor.routing.routing
import io.ktor.server.cio.CIO
import io.ktor.server.engine.ApplicationEngine
import io.ktor.server.engine.embeddedServer
import io.ktor.websocket.WebSockets
import io.ktor.websocket.webSocket
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive
import net.sylerio.boss_serialization.BossDecoder
import net.sylerio.boss_serialization_mp.BossEncoder
import net.sylerio.boss_serialization_mp.BossStruct
import net.sylerio.mptools.Now
import net.sylerio.parsec.SessionKeys
import net.sylerio.unikrypto.SymmetricKey
import net.sylerio.unikrypto.symmetricKeys

/** The port from the setting `uass.port`, 8089 when it is not set. */
val standInPort: Int get() = System.getProperty("uass.port")?.toInt() ?: 8089

private class Session(val id: String, val tsk: SymmetricKey) {
    @Volatile var account: AccountInfo? = null
    @Volatile var socket: SendChannel<Frame>? = null
    @Volatile var watchingUser = false
    val watchedPairs: MutableSet<String> = ConcurrentHashMap.newKeySet()

    suspend fun send(block: AsyncBlock) = socket?.send(Frame.Binary(true, BossEncoder.encode(block)))

    suspend fun send(payload: PayloadBlock) = send(AsyncBlock.Data(tsk.etaEncrypt(BossEncoder.encode(payload))))
}

private class Registered(val info: AccountInfo, val signedRecord: ByteArray)

/** A pair whose price walks at random; its book and its current candles follow the price. */
private class Market(val pair: CurrencyPair, var stick: CandleStick) {
    val candles = ConcurrentHashMap<StatSampleRate, PushPayload.JumpingCandleStick>()
    lateinit var book: OrderbookSnapshot

    fun tick() {
        stick = CandleStick.randomAround(stick.median, stick.median * 0.002)
        val now = Now()
        val price = stick.close
        for (rate in StatSampleRate.values()) {
            val seconds = rate.duration.inWholeSeconds
            val start = Instant.fromEpochSeconds(now.epochSeconds / seconds * seconds)
            val c = candles[rate]?.takeIf { it.start == start }?.stick
            val next = if (c == null) CandleStick(price, price, price, price)
                else c.copy(close = price, min = min(c.min, price), max = max(c.max, price))
            candles[rate] = PushPayload.JumpingCandleStick(pair, rate, start, next)
        }
        fun levels(sign: Int) = (1..5).map {
            TradeOrder(BigDecimal(price * (1 + sign * 0.001 * it)).setScale(4, RoundingMode.HALF_UP),
                BigDecimal(Random.nextDouble(0.1, 5.0)).setScale(4, RoundingMode.HALF_UP))
        }
        book = OrderbookSnapshot(pair, levels(-1), levels(1), now)
    }
}

private val sessions = ConcurrentHashMap<String, Session>()
private val accounts = ConcurrentHashMap<String, Registered>()
private val userData = ConcurrentHashMap<Pair<Long, String>, UserDataResult>()
private val lastUserId = AtomicLong()
private val markets = listOf("BTC" to 30000.0, "ETH" to 2000.0).associate { (base, price) ->
    val pair = CurrencyPair(Currency(base), Currency("USDT"))
    pair.label to Market(pair, CandleStick.randomAround(price)).apply { tick() }
}

private fun market(pair: CurrencyPair) = markets[pair.label] ?: ErrorCode.NOT_FOUND.raise(pair.label)

private inline fun <reified T> answer(value: T) = BossEncoder.encode(value)

private fun Session?.signedIn() = this?.account ?: ErrorCode.NOT_SIGNED_IN.raise()

private fun Session?.bind(info: AccountInfo): ByteArray {
    (this ?: ErrorCode.CONNECTION_FAILED.raise("no session")).account = info
    return answer(info)
}

private suspend fun accountChanged(info: AccountInfo, operation: ApiOperation) {
    val push = PushPayload.AccountChanged(ApiAccount(info.userId, info.partyId, info.loginName), operation)
    sessions.values.filter { it.watchingUser && it.account?.userId == info.userId }
        .forEach { it.send(PayloadBlock.Push(push)) }
}

private suspend fun command(s: Session?, cmd: String, args: BossStruct): ByteArray = when (cmd) {
    "open" -> Session(UUID.randomUUID().toString(), symmetricKeys.random()).let {
        sessions[it.id] = it
        answer(SessionKeys(it.id, it.tsk.packed))
    }
    "AUTH_REGISTER" -> {
        val a = BossDecoder.decodeFrom<RegisterArgs>(args)
        val id = lastUserId.incrementAndGet()
        val info = AccountInfo(id, 1000 + id, a.loginName)
        if (accounts.putIfAbsent(a.loginName, Registered(info, a.signedRecord)) != null)
            ErrorCode.LOGIN_IN_USE.raise(a.loginName)
        s.bind(info)
    }
    "PERFORM_SIGN_IN" -> {
        val record = BossDecoder.decodeFrom<PerformSignInRequest>(args).signedRecord
        s.bind(accounts.values.find { it.signedRecord.contentEquals(record) }?.info ?: ErrorCode.AUTH_FAILED.raise())
    }
    "User.setData" -> {
        val a = BossDecoder.decodeFrom<UserSetDataArgs>(args)
        val info = s.signedIn()
        userData[info.userId to a.dataKey] = UserDataResult(a.encryptedData, Now())
        accountChanged(info, ApiOperation.SET_DATA)
        answer(EmptyResult())
    }
    "User.getData" -> {
        val key = BossDecoder.decodeFrom<UserGetDataArgs>(args).dataKey
        answer(userData[s.signedIn().userId to key] ?: ErrorCode.NOT_FOUND.raise(key))
    }
    "User.dropData" -> {
        val key = BossDecoder.decodeFrom<UserGetDataArgs>(args).dataKey
        val info = s.signedIn()
        userData.remove(info.userId to key) ?: ErrorCode.NOT_FOUND.raise(key)
        accountChanged(info, ApiOperation.DROP_DATA)
        answer(EmptyResult())
    }
    "Trader.currencyPairs" -> answer(markets.values.map { it.pair })
    "Trader.getBook" -> answer(market(BossDecoder.decodeFrom<TraderGetBookArgs>(args).currencyPair).book)
    "Test.testImport" -> {
        BossDecoder.decodeFrom<ApiTestImportArgs>(args)
        answer(EmptyResult())
    }
    else -> ErrorCode.UNKNOWN_COMMAND.raise(cmd)
}

private suspend fun realtimeCommand(s: Session, cmd: String, args: BossStruct): ByteArray = when (cmd) {
    "Watch.trader" -> {
        val a = BossDecoder.decodeFrom<WatchTraderArgs>(args)
        if (a.on) s.watchedPairs += market(a.currencyPair).pair.label else s.watchedPairs -= a.currencyPair.label
        answer(EmptyResult())
    }
    "Watch.trader.getLastStick" -> {
        val a = BossDecoder.decodeFrom<WatchTraderLastStickArgs>(args)
        answer(market(a.currencyPair).candles.getValue(a.statSampleRate))
    }
    "Watch.user" -> {
        s.watchingUser = args.data.getValue("on").jsonPrimitive.boolean
        answer(EmptyResult())
    }
    "Push.Logs.start" -> {
        println("session ${s.id} subscribed to logs")
        answer(EmptyResult())
    }
    else -> ErrorCode.UNKNOWN_COMMAND.raise(cmd)
}

fun startStandInServer(port: Int = standInPort, wait: Boolean = false): ApplicationEngine =
    embeddedServer(CIO, port = port, host = "127.0.0.1") {
        install(WebSockets)
        launch {
            while (true) {
                delay(300)
                for (m in markets.values) {
                    m.tick()
                    val push = PayloadBlock.Push(PushPayload.DepthOfMarketChanged(
                        DepthOfMarket(m.pair, m.book.bids, m.book.asks), m.candles.mapValues { it.value.stick }))
                    sessions.values.filter { m.pair.label in it.watchedPairs }.forEach { it.send(push) }
                }
            }
        }
        routing {
            post("/p1") {
                val session = call.request.header("Session")?.let { sessions[it] }
                try {
                    val args = BossDecoder.decodeFrom<BossStruct>(call.receive<ByteArray>())
                    call.respondBytes(command(session, call.request.header("Command") ?: "", args))
                } catch (e: Exception) {
                    call.respondText(e.message ?: e.toString(), status = HttpStatusCode.BadRequest)
                }
            }
            webSocket("/push1") {
                outgoing.send(Frame.Binary(true, BossEncoder.encode<AsyncBlock>(AsyncBlock.Nack)))
                var session: Session? = null
                for (frame in incoming) {
                    if (frame !is Frame.Binary) continue
                    when (val block = BossDecoder.decodeFrom<AsyncBlock>(frame.readBytes())) {
                        is AsyncBlock.Ack -> {
                            val s = sessions[block.sessionId]
                            val text = runCatching { s?.tsk?.etaDecrypt(block.encrypted)?.decodeToString() }.getOrNull()
                            if (s == null || text != "Session: ${s.id}") return@webSocket close()
                            s.socket = outgoing
                            session = s
                            s.send(AsyncBlock.Accept)
                        }
                        is AsyncBlock.Data -> {
                            val s = session ?: continue
                            val request = BossDecoder.decodeFrom<PayloadBlock>(s.tsk.etaDecrypt(block.encrypted))
                            if (request !is PayloadBlock.Request) continue
                            val result = try {
                                realtimeCommand(s, request.cmd, request.args)
                            } catch (e: Exception) {
                                (e.message ?: e.toString()).encodeToByteArray()
                            }
                            s.send(PayloadBlock.Response(request.id, result))
                        }
                        else -> {}
                    }
                }
                session?.socket = null
            }
        }
    }.start(wait)

fun main() {
    println("stand-in server on http://127.0.0.1:$standInPort/p1")
    startStandInServer(wait = true)
}
