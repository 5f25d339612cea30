package com.lanmemex.uass

import kotlinx.serialization.Serializable

/**
 * How the password key was derived: the number of rounds and the salt.
 */
@Serializable
class DerivationParams(val rounds: Int, val salt: ByteArray)
