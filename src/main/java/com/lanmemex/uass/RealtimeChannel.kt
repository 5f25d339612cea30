/*
 * Keeps one encrypted websocket channel to the server's push endpoint and uses it for
 * request/response commands and for server pushes. The companion's init opens the connection from
 * GuestAPI's root connection. The start loop then reads binary blocks, answers Ack and Nack, and
 * publishes the channel through channelDeferred once an Accept arrives. Each command takes an id
 * under commandLock, registers a deferred in pendingReplies and sends an encrypted Request;
 * decrypted Response payloads complete the matching deferred, and Push payloads go to pushes. The
 * companion also counts trader pair subscriptions and tracks whether user watching is on.
 */
package com.lanmemex.uass

import com.lanmemex.uass.shared.ErrorCode
import com.lanmemex.uass.shared.api.AsyncBlock
import com.lanmemex.uass.shared.api.PayloadBlock
import com.lanmemex.uass.shared.api.PushPayload
import com.lanmemex.uass.shared.trader.CurrencyPair
import com.lanmemex.uass.shared.trader.StatSampleRate
import io.ktor.client.features.websocket.DefaultClientWebSocketSession
import io.ktor.client.features.websocket.webSocket
import io.ktor.http.cio.websocket.Frame
import io.ktor.http.cio.websocket.close
import io.ktor.http.cio.websocket.send
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.sylerio.boss_serialization.BossDecoder
import net.sylerio.boss_serialization_mp.BossEncoder
import net.sylerio.boss_serialization_mp.BossStruct
import net.sylerio.bossk.Bossk
import net.sylerio.mp_logger.LogTag
import net.sylerio.mp_logger.debug
import net.sylerio.mp_logger.exception
import net.sylerio.mp_logger.info
import net.sylerio.mp_logger.warning
import net.sylerio.mp_tools.globalLaunch
import net.sylerio.mptools.toDump
import net.sylerio.parsec.ParsecSession
import net.sylerio.unikrypto.SymmetricKey
import net.sylerio.unikrypto.symmetricKeys

/**
 * The constructor is private, and the only instance shown is created inside the companion's
 * webSocket block, so the socket stays usable only while start() runs.
 */
class RealtimeChannel private constructor(private val socket: DefaultClientWebSocketSession, private val parsecSession: ParsecSession) : LogTag("RTCHN") {

    // the key is rebuilt only when the packed session TSK changes
    val tsk: SymmetricKey
        get() {
            val packed = parsecSession.getTSKOrException()
            // Keys are compared by content, so a new array holding the same bytes still reuses the
            // cached key.
            var cached = if( lastPackedTsk?.contentEquals(packed) ?: false ) lastTsk else null
            if( cached == null ) {
                cached = symmetricKeys.create(packed)
                lastTsk = cached
                lastPackedTsk = packed
            }
            return cached
        }

    /**
     * This field and lastTsk are always written together and stay null until tsk is first read.
     */
    private var lastPackedTsk: ByteArray? = null
    private var lastTsk: SymmetricKey? = null
    /**
     * Guards lastId and pendingReplies, which are shared by coroutines sending commands and by the
     * read loop handling responses.
     */
    private val commandLock = Mutex()


    /**
     * Boss-encodes the payload, encrypts it with the current session key and sends it wrapped in a
     * Data block.
     */
    private suspend fun sendPayload(payloadBlock: PayloadBlock) {
        val key = tsk
        val packed: ByteArray = BossEncoder.encode(payloadBlock)
        val enc = key.etaEncrypt(packed)
        sendBlock(AsyncBlock.Data(enc))
    }

    /**
     * Sends the session id in clear together with the text "Session: <id>" encrypted under the
     * session key.
     */
    private suspend fun sendAck() {
        val sessionId = parsecSession.currentSessionId
        if(sessionId == null)
            ErrorCode.INTERNAL_ERROR.raise("parsec session has no ID")
        val encrypted = tsk.etaEncrypt("Session: " + parsecSession.currentSessionId)
        sendBlock(AsyncBlock.Ack(sessionId, encrypted))
    }

    /**
     * Starts at 0 and grows by one per request, so the first two commands get ids 0 and 1; past
     * Int.MAX_VALUE it wraps to negative.
     */
    private var lastId = 0
    private val pendingReplies = HashMap<Int, CompletableDeferred<ByteArray>>()
    private val pushesFlow = MutableSharedFlow<PushPayload>()
    val pushes: SharedFlow<PushPayload> get() = pushesFlow

    /**
     * The id, the map entry and the send happen under one lock, and processPayload takes the same
     * lock to look up replies, so a Response cannot be matched before its deferred is registered.
     * The await runs after the lock is released, so other commands can be sent while this one
     * waits.
     */
    suspend fun rawCommand(cmd: String, args: BossStruct = BossStruct.EMPTY): ByteArray {
        val d = commandLock.withLock {
            val id = lastId++
            val d = CompletableDeferred<ByteArray>()
            pendingReplies[id] = d
            sendPayload(PayloadBlock.Request(id, cmd, args))
            d
        }
        return d.await()

    }

    /**
     * Builds the argument struct from key/value pairs, for example "on" to true.
     */
    suspend fun command(cmd: String, vararg args: Pair<String,Any>): ByteArray {
        return rawCommand(cmd, BossStruct.from(*args))
    }

    /**
     * Encodes any Boss-serializable object into the argument struct.
     */
    suspend inline fun <reified A> command(cmd: String, args: A): ByteArray {
        return rawCommand(cmd, BossEncoder.encodeToStruct(args))
    }

    /**
     * Runs until the socket's incoming channel ends; the callback gets this channel on Accept and
     * null after the close.
     */
    suspend fun start(onConnectionStateChanged: suspend ((RealtimeChannel?)->Unit)) {
        debug { "websocket connection obtained, handshaking: $socket" }
        for (frame in socket.incoming) {
            when (frame) {
                is Frame.Binary -> {
                    // Each binary frame holds exactly one Boss-encoded AsyncBlock.
                    BossDecoder.decodeFrom<AsyncBlock>(Bossk.ByteArrayReader(frame.data))
                        .processBlock(onConnectionStateChanged)
                }
                else -> {
                    warning { "unexpected frame type received: $frame" }
                }
            }
        }
        debug { "connection closed, terminating" }
        // Replies that can no longer arrive fail their commands.
        commandLock.withLock {
            pendingReplies.values.forEach { it.completeExceptionally(UassError("CONNECTION_FAILED: websocket closed", ErrorCode.CONNECTION_FAILED)) }
            pendingReplies.clear()
        }
        onConnectionStateChanged(null)
    }

    private suspend fun AsyncBlock.processBlock(onConnectionStateChanged: suspend ((RealtimeChannel?) -> Unit)) {
        when (this) {
            is AsyncBlock.Nack -> sendAck()

            is AsyncBlock.Ack -> sendAck()

            is AsyncBlock.Data -> {
                // Closing the socket ends the incoming loop in start, which then fails the pending
                // replies and reports null.
                runCatching { tsk.etaDecrypt(encrypted) }.getOrElse {
                    warning { "failed to decrypt data block, the channel might need be reestablished" }
                    socket.close()
                    return
                }.let { decryptedData ->
                    runCatching {
                        BossDecoder.decodeFrom<PayloadBlock>(Bossk.ByteArrayReader(decryptedData))
                    }
                        .map {
                            // Errors from handling a payload are caught and logged here, so one
                            // bad payload does not end the read loop.
                            try {
                                it.processPayload()
                            }
                            catch (t: Throwable) {
                                exception { "failed to process AsyncBlock" to t }
                            }
                        }
                        .onFailure {
                            // Only decode failures get here, because processing errors were
                            // already caught inside map.
                            warning { "ignoring unknown payload block (decryption was ok)" }
                            debug { "unknown payload: \n${decryptedData.toDump()}" }
                        }
                }
            }
            is AsyncBlock.Accept -> {
                debug { "channel accepted, starting the loop" }
                onConnectionStateChanged(this@RealtimeChannel)
            }
        }
    }

    private suspend fun PayloadBlock.processPayload() {
        when (this) {
            is PayloadBlock.Push -> {
                // Emitting to this shared flow, which has no replay or buffer, drops the push when
                // nobody collects and suspends the read loop until every collector has taken it.
                pushesFlow.emit(payload)
            }
            is PayloadBlock.Response -> {
                // An unknown or already answered toId finds no entry, so the result is dropped.
                commandLock.withLock { pendingReplies.remove(this.toId) }?.complete(result)
            }
            else -> {
                warning { "unknown or unsupported payload block received: $this (ignoring)" }
            }
        }
    }

    private suspend fun sendBlock(block: AsyncBlock) {
        // The Boss-encoded block goes out as one binary frame.
        socket.send(BossEncoder.encode(block))
    }

    companion object: LogTag("RTCHN") {

        /**
         * Completed once, by the first state change or by a failed connection; later changes,
         * including the null sent on close, leave the stored value as is.
         */
        private val channelDeferred = CompletableDeferred<RealtimeChannel?>()
        /**
         * Waits for the first connection outcome and raises CONNECTION_FAILED if it was null.
         */
        suspend fun channel(): RealtimeChannel {
            val channel = channelDeferred.await()
            if(channel == null) ErrorCode.CONNECTION_FAILED.raise("websocked was not connected")
            return channel
        }

        init {
            globalLaunch {
                val session = GuestAPI.connection.await()
                val rootUrl = session.rootConnection.url
                val client = session.rootConnection.client
                // http(s) root url becomes ws(s), and the API path is switched to the push endpoint
                val wsUrl = (
                        if( rootUrl.startsWith("https://") ) "wss" + rootUrl.substring(5)
                        else {
                            if( rootUrl.startsWith("http://") ) {
                                "ws" + rootUrl.substring(4)
                            }
                            else throw IllegalArgumentException("unsupported rootUrl to connect websocket: $rootUrl")
                        }
                        ).replace("/p1","/push1")
                debug { "connecting $wsUrl" }
                client.webSocket(wsUrl) {
                    // start blocks for the whole connection; only its first callback value reaches
                    // channelDeferred.
                    RealtimeChannel(this, session).start { channel ->
                        channelDeferred.complete(channel)
                        debug { "channel state changed: ${channel!=null}" }
                    }
                }
            }.invokeOnCompletion {
                // A connection that fails, or never starts, leaves null, so channel() raises.
                channelDeferred.complete(null)
            }
        }

        /**
         * Only sends the command; the log entries themselves arrive later as pushes.
         */
        suspend fun subscribeToLogs() {
            channel().rawCommand( "Push.Logs.start" )
        }


        private val watchLock = Mutex()
        /**
         * Counts watchers per pair label, so the server sees one subscribe and one unsubscribe per
         * pair.
         */
        private val subscribedPairs = HashMap<String,Int>()

        suspend fun watchPair(cp: CurrencyPair, on: Boolean) =
            watchLock.withLock {
                // Two calls with on=true raise the count to 1 and then 2, and only the first sends
                // Watch.trader; two later calls with on=false bring it back, and only the second
                // sends the unsubscribe.
                val prev = subscribedPairs[cp.label] ?: 0
                println( "${cp.label}: $prev: $on")
                if( on ) {
                    subscribedPairs[cp.label] = prev + 1
                    if( prev == 0 ) {
                        info { "subscribing to trader pushes for ${cp.label}" }
                        channel().command("Watch.trader", WatchTraderArgs(cp,on))
                    }
                }
                else {
                    // An unmatched unsubscribe is only logged, and the count stays at zero.
                    if( prev < 1 ) {
                        warning { "unbalanced TraderwatchPair(pair, false): not subscribed to ${cp.label}" }
                    }
                    else {
                        subscribedPairs[cp.label] = prev - 1
                        if( prev == 1 ) {
                            info { "unsubscribing from trader pushes for ${cp.label}" }
                            channel().command("Watch.trader", WatchTraderArgs(cp,on))
                        }
                    }
                }
            }

        /**
         * The command's reply bytes are decoded directly as a candle stick.
         */
        suspend fun getLastStick(cp: CurrencyPair, statSampleRate: StatSampleRate): PushPayload.JumpingCandleStick {
            val bb = channel().command( "Watch.trader.getLastStick",
                WatchTraderLastStickArgs(cp,statSampleRate)
            )
            return BossDecoder.decodeFrom(Bossk.ByteArrayReader(bb))
        }

        /**
         * Records whether Watch.user was last sent as on, so repeating the same request sends
         * nothing.
         */
        private var watchingUser = false

        suspend fun watchUser(on: Boolean) {
            if( !watchingUser && on ) {
                // A signed-in account is checked only when turning watching on.
                if( GuestAPI.currentAccount == null ) ErrorCode.NOT_SIGNED_IN.raise()
                channel().command("Watch.user", "on" to on)
                watchingUser = true
            }
            else {
                if( watchingUser && !on ) {
                    channel().command("Watch.user", "on" to on)
                    watchingUser = false
                }
            }
        }

        /**
         * watchUser runs once when this is called, not on each collect. Every collection
         * subscribes to pushes anew and sees only AccountChanged pushes emitted after it
         * subscribed.
         */
        suspend fun accountsFlow(): Flow<PushPayload.AccountChanged> {
            watchUser(true)
            return flow {
                channel().pushes.collect { if( it is PushPayload.AccountChanged ) emit(it) }
            }
        }

        suspend fun pushes(): SharedFlow<PushPayload> = channel().pushes

    }
}
