/*
 * Calls named remote commands over a Parsec connection, Boss-encoding the arguments and decoding
 * the reply.
 */
package com.lanmemex.uass.shared

import net.sylerio.boss_serialization.BossDecoder
import net.sylerio.boss_serialization_mp.BossEncoder
import net.sylerio.parsec.ParsecConnection

enum class Command {
    AUTH_REGISTER,
    REQUEST_SIGN_IN,
    REQUEST_SING_IN_OBJECT,
    PERFORM_SIGN_IN
    ;
    suspend inline fun <reified A, reified R> call(connection: ParsecConnection, args: A): R {
        val serializedArgs = BossEncoder.encodeToStruct(args)
        // The constant's name is sent as the remote method name, so renaming a constant changes
        // which command is called.
        val data = connection.call(name, serializedArgs)
        println("data $data")
        return BossDecoder.decodeFrom(data)
    }

}
