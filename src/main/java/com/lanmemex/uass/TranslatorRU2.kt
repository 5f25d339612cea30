/*
 * Gives each LocalString its Russian text; the when is exhaustive.
 */
package com.lanmemex.uass

fun translatorRU2(s: LocalString): String = when (s) {
    LocalString.CANCEL -> "Отмена"
    LocalString.KGAM -> "Генерация ключей, подождите…"
}
