package com.lanmemex.uass

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import net.sylerio.mp_logger.LogTag
import net.sylerio.mp_logger.info
import net.sylerio.unikrypto.PrivateKey
import net.sylerio.unikrypto.asymmetricKeys

object AhedKeyGenerator : LogTag("AKGEN") {

    /**
     * Buffers at most two finished keys; once it is full, the loop also holds one more finished
     * pair waiting to be sent.
     */
    val channel = Channel<PrivateKey>(2)

    init {
        // generates keys in pairs ahead of time; send suspends while the channel is full
        GlobalScope.launch {
            while( isActive ) {
                info { "Generating keys" }
                // Both 4096-bit generations start before either is awaited, so the pair is
                // computed concurrently on the default dispatcher.
                val k1 = async { asymmetricKeys.generate(4096) }
                val k2 = async { asymmetricKeys.generate(4096) }
                info { "adding key1" }
                channel.send(k1.await())
                info { "adding key2" }
                channel.send(k2.await())
                info { "2 keys are sent" }
            }
        }

    }

    /**
     * Suspends until a key is buffered; each key is removed on receipt, so no two callers get the
     * same key.
     */
    suspend fun getKey(): PrivateKey {
        return channel.receive()
    }

}
