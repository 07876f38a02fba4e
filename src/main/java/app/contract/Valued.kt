/*
 * Contract for anything that reports a single integer value.
 */
package app.contract

interface Valued {
    fun value(): Int
}
