/*
 * Contract pairing a tick action with a query that returns an Int count.
 */
package app.util2

interface Ticker {
    fun tick()
    fun count(): Int
}
