/*
 * Builds a TimeSource on a clock whose readings are Doubles in a fixed unit, with subclasses
 * supplying read(). Each mark stores its starting reading and an offset, and the offset grows
 * through plus().
 */
package app.timing

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.TimeMark
import kotlin.time.TimeSource
import kotlin.time.toDuration

@SinceKotlin("1.3")
@ExperimentalTime
public abstract class DoubleTimeSource(val unit: DurationUnit) : TimeSource {

    protected abstract fun read(): Double

    override fun markNow(): TimeMark = DoubleTimeMark(read(), this, Duration.ZERO)

    @Suppress("EXPOSED_SUPER_CLASS")
    private class DoubleTimeMark(private val startedAt: Double, private val clock: DoubleTimeSource, private val offset: Duration) : TimeMark {

        override fun elapsedNow(): Duration =
            (clock.read() - startedAt).toDuration(clock.unit) - offset

        override fun plus(duration: Duration): TimeMark =
            DoubleTimeMark(startedAt, clock, offset + duration)
    }
}
