/*
 * The getter returns a new lambda yielding the log text for correcting the server's main key.
 */
package com.lanmemex.uass

@ExperimentalUnsignedTypes
internal val CorrectingMainKeyLog: () -> String
    get() {
        return { "Correcting main key on the server:" }
    }
