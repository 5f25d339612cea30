/*
 * Checks that a pending realtime command fails with CONNECTION_FAILED, within five seconds, when
 * the server closes the channel.
 */
package com.lanmemex.uass

import com.lanmemex.uass.server.standInPort
import com.lanmemex.uass.server.startStandInServer
import com.lanmemex.uass.shared.ErrorCode
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class ChannelClosedTest {
    @Test
    fun aCommandFailsWhenTheServerClosesTheChannel() = runBlocking {
        val server = startStandInServer()
        GuestAPI.connect("http://127.0.0.1:$standInPort/p1")
        // The channel is opened under the current session key, before open() below replaces that
        // key.
        val channel = RealtimeChannel.channel()
        // under a renewed session key the server cannot read the channel's request, and closes it
        GuestAPI.connection.await().open()
        val e = assertFailsWith<UassError> { withTimeout(5000) { channel.command("Push.Logs.start") } }
        assertEquals(ErrorCode.CONNECTION_FAILED, e.code)
        // Reached only when the assertion passes; a failure leaves the server on the port.
        server.stop(0, 0)
    }
}
