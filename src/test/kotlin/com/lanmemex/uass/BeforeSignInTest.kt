/*
 * Checks the client before any sign-in. No account is current, and a data command fails with a
 * NOT_SIGNED_IN message. After the server is stopped, a user watch fails with NOT_SIGNED_IN and
 * opening the channel fails with CONNECTION_FAILED within five seconds.
 */
package com.lanmemex.uass

import com.lanmemex.uass.server.standInPort
import com.lanmemex.uass.server.startStandInServer
import com.lanmemex.uass.shared.ErrorCode
import com.lanmemex.uass.shared.UserSetDataArgs
import com.lanmemex.uass.shared.cmdUserSetData
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class BeforeSignInTest {
    @Test
    fun signedInCommandsFailBeforeSignIn() = runBlocking {
        val server = startStandInServer()
        GuestAPI.connect("http://127.0.0.1:$standInPort/p1")
        assertNull(GuestAPI.currentAccount)
        val e = assertFailsWith<Exception> { cmdUserSetData(UserSetDataArgs("k", byteArrayOf(1))) }
        assertTrue(e.message!!.startsWith("NOT_SIGNED_IN"))
        // the realtime channel fails, and does not hang, once the server is gone
        server.stop(0, 0)
        // The code is NOT_SIGNED_IN, not CONNECTION_FAILED, although the server is already
        // stopped.
        assertEquals(ErrorCode.NOT_SIGNED_IN, assertFailsWith<UassError> { RealtimeChannel.watchUser(true) }.code)
        // A hang ends in TimeoutCancellationException, which is not a UassError, so the assertion
        // fails rather than the test blocking.
        val lost = assertFailsWith<UassError> { withTimeout(5000) { RealtimeChannel.channel() } }
        assertEquals(ErrorCode.CONNECTION_FAILED, lost.code)
    }
}
