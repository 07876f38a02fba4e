/*
 * A singleton TimeSource that reads System.nanoTime() in nanoseconds and leaves the mark
 * arithmetic to AbstractLongTimeSource.
 */
package app.timing

import kotlin.time.AbstractLongTimeSource
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource

@SinceKotlin("1.3")
@ExperimentalTime
public object MonotonicTimeSource : AbstractLongTimeSource(DurationUnit.NANOSECONDS), TimeSource {
    override fun read(): Long = System.nanoTime()

    override fun toString(): String = "TimeSource(System.nanoTime())"
}
