/*
 * Simple holder for one message string.
 */
package vpn2

class Message2(
    val msg: String
)
