/*
 * Holds a single notice message string.
 */
package vpn2

class Notice(
    val msg: String
)
