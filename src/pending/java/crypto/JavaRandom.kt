/*
 * Adapts java.util.Random to RandomBase: each override fetches a generator from getRandom and
 * forwards to the matching Random call.
 */
package crypto

import java.util.Random

abstract class JavaRandom : RandomBase() {
    /**
     * Yields 0 to until-1; Random.nextInt throws IllegalArgumentException when until is not
     * positive.
     */
    override fun nextIntBelow(until: Int) = getRandom().nextInt(until)

    override fun nextLong2(): Long {
        return getRandom().nextLong()
    }

    /**
     * Called again on every draw, so the subclass decides whether one instance is reused.
     */
    abstract fun getRandom(): Random

    override fun nextInt2(): Int {
        return getRandom().nextInt()
    }

    override fun nextDouble2(): Double {
        return getRandom().nextDouble()
    }

    override fun nextFloat2(): Float {
        return getRandom().nextFloat()
    }

    /**
     * Fills the caller's array in place and returns that same array.
     */
    override fun nextBytes2(array: ByteArray): ByteArray {
        val random = getRandom();
        random.nextBytes(array);
        return array
    }

    /**
     * Draws a full 32-bit int and hands it with bitCount to takeBits.
     */
    override fun nextBits(bitCount: Int): Int {
        val random = getRandom();
        return takeBits(random.nextInt(), bitCount);
    }

    override fun nextBoolean2(): Boolean {
        return getRandom().nextBoolean()
    }
}
