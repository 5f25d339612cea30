// Stand-in for the BOSS serialization library, which can't be had: decodes what BossEncoder (JSON
// here) wrote.
package net.sylerio.boss_serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import net.sylerio.boss_serialization_mp.BossStruct
import net.sylerio.boss_serialization_mp.bossJson
import net.sylerio.bossk.Bossk

object BossDecoder {
    fun <T> decodeFrom(serializer: KSerializer<T>, data: ByteArray): T =
        bossJson.decodeFromString(serializer, data.decodeToString())

    inline fun <reified T> decodeFrom(data: ByteArray): T = decodeFrom(serializer(), data)

    inline fun <reified T> decodeFrom(reader: Bossk.ByteArrayReader): T = decodeFrom(reader.data)

    inline fun <reified T> decodeFrom(struct: BossStruct): T = bossJson.decodeFromJsonElement(serializer(), struct.data)
}
