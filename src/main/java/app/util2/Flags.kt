/*
 * Named numeric constants shared as compile-time values.
 */
package app.util2

object Flags {

    const val UNSIGNED_BYTE_RANGE = 128
    const val NEG_ONE = -1L
    const val NEG_TWO = -2L
    const val BYTE_MAX = 127
    const val SEVEN = 7

}
