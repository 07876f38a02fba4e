/*
 * Formats doubles with a given number of decimal places, rounding half up, so 1.5 with zero
 * decimals gives "2". formatWithDecimals reuses per-thread formatters for counts 0 to 3.
 */
package app.timing

import java.math.RoundingMode
import java.text.DecimalFormat

object NumberFormatter {
    private val debugEnabled = false
    /**
     * Indexed by decimal count. ThreadLocal gives each thread its own copy because DecimalFormat
     * is not thread-safe.
     */
    private val formatCache = Array(4) { ThreadLocal<DecimalFormat>() }

    fun formatWithDecimals(value: Double, decimals: Int): String {
        val formatter = if (decimals < formatCache.size) {
            formatCache[decimals].get() ?: createFormat(decimals).also {
                formatCache[decimals].set(it)
            }
        } else {
            createFormat(decimals)
        }

        return formatter.format(value)
    }

    fun formatFixedDecimals(value: Double, decimals: Int): String {
        val formatter = createFormat(0)
        // The minimum stays at zero, so trailing zeros are dropped: 1.5 with two decimals gives
        // "1.5".
        formatter.maximumFractionDigits = decimals
        return formatter.format(value)
    }

    private fun createFormat(decimals: Int): DecimalFormat {
        return DecimalFormat("0").apply {
            if (decimals > 0) {
                minimumFractionDigits = decimals
            }
            roundingMode = RoundingMode.HALF_UP
        }
    }

    fun isDebugEnabled(): Boolean {
        return debugEnabled
    }
}
