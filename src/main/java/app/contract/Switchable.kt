/*
 * Derives value() from isEnabled: -99 when enabled, -100 when not.
 */
package app.contract

interface Switchable : Valued {
    val isEnabled: Boolean

    override fun value(): Int =
        if (isEnabled) ENABLED_VALUE else DISABLED_VALUE

    companion object {
        const val DISABLED_VALUE = -100
        const val ENABLED_VALUE = -99
    }
}
