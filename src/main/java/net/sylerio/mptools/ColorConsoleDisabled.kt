/*
 * Overrides each text attribute and color it lists so that reading it directly, or chaining it
 * onto another style, always yields Style.NotApplied. Each attribute and color has two getters: a
 * plain one typed as NotApplied and an extension one on any Style typed as Style.
 */
package net.sylerio.mptools

/**
 * All console escape codes stripped to fit for non-color environment.
 */
interface ColorConsoleDisabled : ColoredConsole {

    override val bold: ColoredConsole.Style.NotApplied get() = Style.NotApplied
    /**
     * The receiver is ignored, so a chain such as red.bold collapses to NotApplied instead of
     * combining two styles. Because the declared type is Style, the chained form gives up the
     * narrower NotApplied type.
     */
    override val <N : Style> N.bold: Style get() = Style.NotApplied

    override val italic: ColoredConsole.Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.italic: Style get() = Style.NotApplied

    override val underline: ColoredConsole.Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.underline: Style get() = Style.NotApplied

    override val blink: ColoredConsole.Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.blink: Style get() = Style.NotApplied

    override val reverse: ColoredConsole.Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.reverse: Style get() = Style.NotApplied

    override val hidden: ColoredConsole.Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.hidden: Style get() = Style.NotApplied


    /**
     * Colors follow the same pattern as the attributes above: the plain getter returns NotApplied,
     * and the extension getter drops whatever style it is chained onto.
     */
    override val red: Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.red: Style get() = Style.NotApplied
    override val black: Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.black: Style get() = Style.NotApplied
    override val green: Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.green: Style get() = Style.NotApplied

    override val yellow: Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.yellow: Style get() = Style.NotApplied
    override val blue: Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.blue: Style get() = Style.NotApplied
    override val purple: Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.purple: Style get() = Style.NotApplied
    override val cyan: Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.cyan: Style get() = Style.NotApplied
    override val white: Style.NotApplied get() = Style.NotApplied
    override val <N : Style> N.white: Style get() = Style.NotApplied

}
