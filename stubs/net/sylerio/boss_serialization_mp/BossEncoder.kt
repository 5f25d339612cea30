// Stand-in for the BOSS serialization library, which can't be had: the same calls on
// kotlinx-serialization-json, so the wire format here is JSON, not BOSS.
package net.sylerio.boss_serialization_mp

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

val bossJson = Json { encodeDefaults = true }

/** A structure of named values, as commands take their arguments. */
@Serializable
class BossStruct(val data: JsonObject) {
    companion object {
        val EMPTY = BossStruct(JsonObject(emptyMap()))

        fun from(vararg pairs: Pair<String, Any>) = BossStruct(JsonObject(pairs.associate { (k, v) ->
            k to when (v) {
                is Boolean -> JsonPrimitive(v)
                is Number -> JsonPrimitive(v)
                else -> JsonPrimitive(v.toString())
            }
        }))
    }
}

object BossEncoder {
    fun <T> encode(serializer: KSerializer<T>, value: T): ByteArray =
        bossJson.encodeToString(serializer, value).encodeToByteArray()

    inline fun <reified T> encode(value: T): ByteArray = encode(serializer(), value)

    fun <T> encodeToStruct(serializer: KSerializer<T>, value: T) =
        BossStruct(bossJson.encodeToJsonElement(serializer, value).jsonObject)

    inline fun <reified T> encodeToStruct(value: T): BossStruct = encodeToStruct(serializer(), value)
}

/** Typed values under names, kept as packed bytes in the map it wraps. */
class KVStorage(val map: MutableMap<String, ByteArray>) {
    inline operator fun <reified T> get(key: String): T? =
        map[key]?.let { net.sylerio.boss_serialization.BossDecoder.decodeFrom<T>(it) }

    inline operator fun <reified T> set(key: String, value: T) {
        map[key] = BossEncoder.encode(value)
    }
}
