/*
 * A TimeMark that wraps another mark and moves it later by offset, so elapsedNow returns the
 * origin's elapsed time minus that offset.
 */
package app.timing

import kotlin.time.Duration
import kotlin.time.ExperimentalTime
import kotlin.time.TimeMark

@ExperimentalTime
class OffsetTimeMark(
    val origin: TimeMark,
    val offset: Duration
) : TimeMark {

    override fun plus(duration: Duration): TimeMark =
        OffsetTimeMark(origin, offset + duration)

    override fun elapsedNow(): Duration =
        origin.elapsedNow() - offset
}
