// Stand-in for the unikrypto library, which can't be had: the keys it offers, on JDK crypto.
package net.sylerio.unikrypto

import java.security.KeyPairGenerator
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.Serializable

private val random = SecureRandom()

class PrivateKey(val key: java.security.PrivateKey)

object asymmetricKeys {
    fun generate(bits: Int): PrivateKey =
        PrivateKey(KeyPairGenerator.getInstance("RSA").apply { initialize(bits) }.generateKeyPair().private)
}

/**
 * Authenticated encryption, AES-GCM: a random nonce leads each packed result; a wrong key or
 * changed data fails to decrypt.
 */
class SymmetricKey(val packed: ByteArray) {
    private val key = SecretKeySpec(packed, "AES")

    private fun cipher(mode: Int, nonce: ByteArray) =
        Cipher.getInstance("AES/GCM/NoPadding").apply { init(mode, key, GCMParameterSpec(128, nonce)) }

    fun etaEncrypt(data: ByteArray): ByteArray {
        val nonce = ByteArray(12).also { random.nextBytes(it) }
        return nonce + cipher(Cipher.ENCRYPT_MODE, nonce).doFinal(data)
    }

    fun etaEncrypt(text: String): ByteArray = etaEncrypt(text.encodeToByteArray())

    fun etaDecrypt(data: ByteArray): ByteArray =
        cipher(Cipher.DECRYPT_MODE, data.copyOf(12)).doFinal(data, 12, data.size - 12)
}

object symmetricKeys {
    fun create(packed: ByteArray) = SymmetricKey(packed)

    fun random() = SymmetricKey(ByteArray(32).also { random.nextBytes(it) })
}

@Serializable
class IdentifiableKey(val packed: ByteArray)
