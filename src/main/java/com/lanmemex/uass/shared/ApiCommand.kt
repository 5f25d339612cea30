/*
 * Defines typed remote API commands. Each ApiCommand keeps a command name with argument and result
 * KTypes. When invoked, it packs the arguments with BossEncoder, waits for the guest connection,
 * calls the root connection by name, and decodes the reply with BossDecoder. The file-wide
 * UseSerializers annotation makes BigDecimal fields, such as the amount in ApiTestImportArgs, use
 * BigDecimalSerializer.
 */
@file:UseSerializers(serializerClasses = [BigDecimalSerializer::class])

package com.lanmemex.uass.shared

import com.lanmemex.uass.GuestAPI
import java.math.BigDecimal
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import kotlinx.serialization.serializer
import net.sylerio.boss_serialization.BossDecoder
import net.sylerio.boss_serialization_mp.BossEncoder

val cmdTestImport = ApiCommand<ApiTestImportArgs, EmptyResult>("Test.testImport", typeOf<ApiTestImportArgs>(), typeOf<EmptyResult>())

@Serializable
data class ApiTestImportArgs(val currency: Currency, val amount: BigDecimal)

/**
 * A command of the API, called as a function: the arguments go to the session's root
 * connection, and the answer is decoded as R.
 */
class ApiCommand<A, R>(val name: String, val argsType: KType, val resultType: KType) {
    // The casts are unchecked, so argsType and resultType must describe A and R.
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(args: A): R {
        val packed = BossEncoder.encodeToStruct(serializer(argsType) as KSerializer<A>, args)
        val result = GuestAPI.connection.await().rootConnection.call(name, packed)
        return BossDecoder.decodeFrom(serializer(resultType), result) as R
    }
}

/**
 * Reified parameters let typeOf capture A and R at the call site, so callers need not build the
 * KTypes themselves.
 */
inline fun <reified A, reified R> ApiCommand(name: String) = ApiCommand<A, R>(name, typeOf<A>(), typeOf<R>())
