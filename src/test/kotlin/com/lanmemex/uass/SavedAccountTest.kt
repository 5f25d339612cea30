/*
 * Checks that connect restores an account left in storage. The map is filled through KVStorage
 * before connect. The initializer gives that map to the session as its storage. After connect the
 * session holds an id and the current account is the saved one.
 */
package com.lanmemex.uass

import com.lanmemex.uass.server.standInPort
import com.lanmemex.uass.server.startStandInServer
import com.lanmemex.uass.shared.AccountInfo
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlinx.coroutines.runBlocking
import net.sylerio.boss_serialization_mp.KVStorage

class SavedAccountTest {
    @Test
    fun startRestoresTheSavedAccount() = runBlocking {
        val server = startStandInServer()
        // the storage as an earlier signed-in start left it
        val saved = HashMap<String, ByteArray>()
        KVStorage(saved)[GuestAPI.SAVED_ACCOUNT] = AccountInfo(7, 1007, "saved")
        GuestAPI.connect("http://127.0.0.1:$standInPort/p1") { storage = saved }
        // A session id shows that the session was opened before the account was restored.
        assertNotNull(GuestAPI.connection.await().currentSessionId)
        assertEquals(7, GuestAPI.currentAccount?.userId)
        assertEquals("saved", GuestAPI.currentAccount?.info?.loginName)
        server.stop(0, 0)
    }
}
