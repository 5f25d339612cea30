/*
 * Serializable argument object that carries a single string field, dataKey.
 */
package com.lanmemex.uass.shared

import kotlinx.serialization.Serializable

@Serializable
data class UserGetDataArgs(val dataKey: String)
