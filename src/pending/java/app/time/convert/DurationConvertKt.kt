/*
 * Converts between a Long raw duration value and java.time.Duration by splitting it into seconds
 * and nanoseconds through DurationMath and rejoining them with combine.
 */
package app.time.convert

import app.timing.DurationMath
import app.timing.TimeMath
import app.timing.new__2

fun Long.toJavaDuration(): java.time.Duration {
    val s = DurationMath.secondsOf(this)
    val n = DurationMath.nanosOf(this)
    return java.time.Duration.ofSeconds(s, n.toLong())
}

fun java.time.Duration.toRawValue(): Long {
    val s = TimeMath.convertSeconds(this.seconds, new__2.SECONDS)
    val n = TimeMath.convertNanos(this.nano, new__2.NANOSECONDS)
    return DurationMath.combine(s, n)
}
