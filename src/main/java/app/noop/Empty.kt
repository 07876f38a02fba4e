/*
 * Holds an inline function that does nothing when called.
 */
package app.noop

import kotlin.SinceKotlin

object Empty {

    @SinceKotlin("1.6")
    @Suppress("NOTHING_TO_INLINE")
    inline fun noop() {}
}
