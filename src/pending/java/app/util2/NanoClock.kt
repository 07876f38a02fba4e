/*
 * Clock whose nanoTime reads System.nanoTime, the JVM's monotonic timer.
 */
package app.util2

internal object NanoClock : Clock() {
    override fun nanoTime() = System.nanoTime()
}
