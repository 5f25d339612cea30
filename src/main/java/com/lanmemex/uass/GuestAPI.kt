package com.lanmemex.uass

import com.lanmemex.uass.shared.AccountInfo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import net.sylerio.boss_serialization_mp.KVStorage
import net.sylerio.mp_logger.LogTag
import net.sylerio.mp_logger.info
import net.sylerio.parsec.ParsecSession

object GuestAPI : LogTag("GAPI") {

    /** Storage key of the signed-in account, remembered across starts that share the storage. */
    internal const val SAVED_ACCOUNT = "savedAccount"

    lateinit var storage: KVStorage

    private val connectionDeferred = CompletableDeferred<ParsecSession>()

    /** Completed once, by connect. */
    val connection: Deferred<ParsecSession> get() = connectionDeferred

    var currentAccount: UserAccount? = null
        private set

    suspend fun updateAccount(account: UserAccount) {
        currentAccount = account
        storage[SAVED_ACCOUNT] = account.info
    }

    /**
     * The start: opens the session with the server at rootUrl, then restores the saved account,
     * if the storage holds one.
     */
    suspend fun connect(rootUrl: String, initializer: (ParsecSession.Builder).() -> Unit = {}) {
        val session = ParsecSession(rootUrl, KVStorageInitializer(initializer))
        session.open()
        connectionDeferred.complete(session)
        storage.get<AccountInfo>(SAVED_ACCOUNT)?.let {
            info(SavedAccountLog(it))
            reportSavedAccount(it)
        }
    }
}
