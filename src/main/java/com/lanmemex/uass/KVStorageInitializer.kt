package com.lanmemex.uass

import net.sylerio.boss_serialization_mp.KVStorage
import net.sylerio.parsec.ParsecSession

/**
 * Wraps a builder block so that the caller's block runs before GuestAPI storage is set.
 */
@ExperimentalUnsignedTypes
internal fun KVStorageInitializer(initializer: (ParsecSession.Builder).()->Unit):(ParsecSession.Builder).()->Unit {
    return {
        initializer(this)
        // Must come after the caller's block, because that block may assign a different storage.
        GuestAPI.storage = KVStorage(this.storage)
    }
}
