package com.lanmemex.uass.shared

import kotlinx.serialization.Serializable

/**
 * The argument of a command that takes none, and the result of one that returns none.
 */
@Serializable
class EmptyResult
