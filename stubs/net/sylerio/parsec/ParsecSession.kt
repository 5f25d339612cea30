// Stand-in for the parsec library, which can't be had: a session with the service's server and
// its root connection. The session key (TSK) comes from the server in the clear, with no key
// exchange.
package net.sylerio.parsec

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.features.websocket.WebSockets
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.readBytes
import io.ktor.http.isSuccess
import java.io.IOException
import kotlinx.serialization.Serializable
import net.sylerio.boss_serialization.BossDecoder
import net.sylerio.boss_serialization_mp.BossEncoder
import net.sylerio.boss_serialization_mp.BossStruct

/** What the server answers to "open": the new session's id and key. */
@Serializable
class SessionKeys(val sessionId: String, val tsk: ByteArray)

class ParsecSession(rootUrl: String, builder: Builder.() -> Unit) {
    class Builder {
        var storage: MutableMap<String, ByteArray> = HashMap()
    }

    val storage = Builder().apply(builder).storage
    val rootConnection = ParsecConnection(rootUrl, this)
    var currentSessionId: String? = null
        private set
    private var tsk: ByteArray? = null

    fun getTSKOrException(): ByteArray = tsk ?: throw IllegalStateException("parsec session is not open")

    suspend fun open() {
        val keys = BossDecoder.decodeFrom<SessionKeys>(rootConnection.call("open", BossStruct.EMPTY))
        tsk = keys.tsk
        currentSessionId = keys.sessionId
    }
}

class ParsecConnection(val url: String, private val session: ParsecSession) {
    val client = HttpClient(CIO) {
        install(WebSockets)
        expectSuccess = false
    }

    /** Posts the command to the root url in the session; an error reply throws with its text. */
    suspend fun call(name: String, args: BossStruct): ByteArray {
        val response = client.post<HttpResponse>(url) {
            header("Command", name)
            session.currentSessionId?.let { header("Session", it) }
            body = BossEncoder.encode(args)
        }
        val data = response.readBytes()
        if (!response.status.isSuccess()) throw IOException(data.decodeToString())
        return data
    }
}
