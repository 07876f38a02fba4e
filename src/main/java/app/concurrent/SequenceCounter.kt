/*
 * Hands out increasing longs through an atomic field updater; the first next() call returns 2.
 */
package app.concurrent

import java.util.concurrent.atomic.AtomicLongFieldUpdater
import kotlin.jvm.Volatile

class SequenceCounter {
    @Volatile
    private var number = 1L

    fun next() = updater.incrementAndGet(this)

    companion object {
        // The field is named by string, so renaming number fails at runtime.
        private val updater = AtomicLongFieldUpdater.newUpdater(
            SequenceCounter::class.java,
            "number"
        )
    }
}
