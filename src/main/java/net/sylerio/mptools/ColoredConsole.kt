package net.sylerio.mptools

/**
 * Text attributes and colors of a console: each is a Style, alone or applied to another one, as
 * in red.bold.
 */
interface ColoredConsole {
    interface Style {
        /** The style of a console that shows no attributes. */
        interface NotApplied : Style
    }

    val bold: Style
    val <N : net.sylerio.mptools.Style> N.bold: Style

    val italic: Style
    val <N : net.sylerio.mptools.Style> N.italic: Style

    val underline: Style
    val <N : net.sylerio.mptools.Style> N.underline: Style

    val blink: Style
    val <N : net.sylerio.mptools.Style> N.blink: Style

    val reverse: Style
    val <N : net.sylerio.mptools.Style> N.reverse: Style

    val hidden: Style
    val <N : net.sylerio.mptools.Style> N.hidden: Style

    val red: Style
    val <N : net.sylerio.mptools.Style> N.red: Style

    val black: Style
    val <N : net.sylerio.mptools.Style> N.black: Style

    val green: Style
    val <N : net.sylerio.mptools.Style> N.green: Style

    val yellow: Style
    val <N : net.sylerio.mptools.Style> N.yellow: Style

    val blue: Style
    val <N : net.sylerio.mptools.Style> N.blue: Style

    val purple: Style
    val <N : net.sylerio.mptools.Style> N.purple: Style

    val cyan: Style
    val <N : net.sylerio.mptools.Style> N.cyan: Style

    val white: Style
    val <N : net.sylerio.mptools.Style> N.white: Style
}

sealed class Style : ColoredConsole.Style {
    object NotApplied : Style(), ColoredConsole.Style.NotApplied
}
