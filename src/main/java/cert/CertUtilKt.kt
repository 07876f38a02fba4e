package cert

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ==================== Constants ====================

/** Date format pattern for certificate formatting */
const val DATE_PATTERN = "yyyy-MM-dd"

/** Certificate begin marker */
const val BEGIN_CERT = "-----BEGIN CERTIFICATE-----"

/** Certificate type identifier */
const val CERT_TYPE = "X.509"

/** UTF-8 character encoding */
const val CHARSET_NAME = "UTF-8"

// ==================== Extension Functions ====================

/**
 * Extracts the value after the equals sign in a string.
 *
 * Example: "CN=John Doe" -> "John Doe"
 *
 * @return The part between the first and the second "=", or the original string if no "=" is found
 */
fun String.afterEquals(): String = if (contains("=")) split("=")[1] else this

/**
 * Filters a list of strings based on a BooleanArray mask.
 *
 * Returns only elements that have corresponding true values in the mask array.
 *
 * @param otherList List of strings to filter
 * @return Filtered list containing only elements where this[index] = true
 */
fun BooleanArray.filterByMask(otherList: List<String>): List<String> =
    otherList.filterIndexed { index, _ -> this[index] }

/**
 * Formats a Date object to a string using the specified pattern.
 *
 * @param pattern Date format pattern (default: "yyyy-MM-dd")
 * @return Formatted date string
 */
fun Date.formatDate(pattern: String = DATE_PATTERN): String =
    SimpleDateFormat(pattern, Locale.CHINA).format(this)

// ==================== String Utilities ====================

/**
 * Utility for extracting certificate field values.
 *
 * This function is used as a helper to extract field values from
 * certificate distinguished names (DN) that are in "key=value" format.
 *
 * @param origin The original string in "key=value" format
 * @return The part after the first "=" sign, up to the next "="
 */
fun extractValue(origin: String): String = origin.afterEquals()
