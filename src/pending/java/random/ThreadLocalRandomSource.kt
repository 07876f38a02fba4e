/*
 * JavaRandom whose overridden draws come from the calling thread's ThreadLocalRandom, so threads
 * neither share a generator nor lock.
 */
package random

import crypto.JavaRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : JavaRandom() {
    override fun nextDoubleBelow(until: Double): Double =
        ThreadLocalRandom.current().nextDouble(until)

    /**
     * Bounds follow ThreadLocalRandom: from is inclusive and until is exclusive, and from must be
     * below until or an IllegalArgumentException is thrown.
     */
    override fun nextIntInRange(from: Int, until: Int): Int =
        ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLongBelow(until: Long): Long =
        ThreadLocalRandom.current().nextLong(until)

    override fun nextLongInRange(from: Long, until: Long): Long =
        ThreadLocalRandom.current().nextLong(from, until)

    override fun getRandom(): Random =
        ThreadLocalRandom.current()
}
