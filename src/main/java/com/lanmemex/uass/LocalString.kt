package com.lanmemex.uass

enum class LocalString {
    CANCEL,
    KGAM;

    /**
     * Translated on first access and cached per constant, so later reads return the same string.
     */
    val t: String by lazy{ translatorRU2(this) }
}
