package cert

import android.content.Context
import config.ResourceIds
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

/**
 * Certificate Parser
 *
 * Parses X.509 certificates and extracts human-readable information including
 * validity period, serial number, issuer, subject and signature algorithm.
 *
 * This parser supports standard certificate fields and presents them in a
 * localized, user-friendly format.
 */
internal object CertParser {

    /**
     * Standard key usage names.
     *
     * The boolean array indices correspond to:
     * - Index 0: Digital Signature
     * - Index 1: NonRepudiation (Content Commitment)
     * - Index 2: Key Encipherment
     * - Index 3: Data Encipherment
     * - Index 4: Key Agreement
     * - Index 5: Key Cert Sign
     * - Index 6: CRL Sign
     * - Index 7: Encipher Only
     * - Index 8: Decipher Only
     */
    val keyUsageNames by lazy {
        // The order follows the X.509 keyUsage bit positions 0 to 8, so the boolean array from
        // getKeyUsage can index it directly through filterByMask.
        listOf(
            "Digital Signature",    // digitalSignature
            " NonRepudiation",      // contentCommitment / nonRepudiation
            "KeyEncipherment",      // keyEncipherment
            "DataEncipherment",     // dataEncipherment
            "KeyAgreement",         // keyAgreement
            "KeyCertSign",          // keyCertSign
            "CRLSign",              // cRLSign
            "EncipherOnly",         // encipherOnly
            "DecipherOnly"          // decipherOnly
        )
    }

    /**
     * Parses a certificate and extracts requested information fields.
     *
     * This method:
     * 1. Extracts the X.509 certificate from the PEM-encoded string
     * 2. Converts it to an X509Certificate object
     * 3. Extracts the information fields
     * 4. Returns field title-value pairs
     *
     * The date field combines start and end dates in a localized format.
     *
     * @param context Android context for accessing localized string resources
     * @param certData PEM-encoded certificate string (may include non-certificate content before "-----BEGIN CERTIFICATE-----")
     * @param titles Array of field titles to extract. Must be in the order:
     *   [validity_period, serial_number, issuer, subject, encryption_algorithm, optional...]
     * @return List of title-value pairs, or null if:
     *   - certData is null
     *   - certificate parsing fails
     *   - an error occurs during certificate processing
     * @see CertificateFactory
     */
    fun parseCertificate(context: Context, certData: String?, titles: Array<String>): List<Pair<String, String>>? {
        // Null data returns null before any parsing.
        certData ?: return null

        return try {
            // Extract certificate from content, starting from the BEGIN marker
            val certContentBytes = certData
                .substring(certData.indexOf(BEGIN_CERT))
                .toByteArray(charset(CHARSET_NAME))
            val certInputStream = ByteArrayInputStream(certContentBytes)

            // Parse certificate
            val x509Certificate: X509Certificate = certInputStream.use {
                val certificateFactory: CertificateFactory = CertificateFactory.getInstance(CERT_TYPE)
                certificateFactory.generateCertificate(it) as X509Certificate
            }

            // Extract validity period (combines start and end dates)
            val validityPeriod = x509Certificate.notBefore.formatDate() +
                    " " + context.getString(ResourceIds.StringRes.setting_to) +
                    " " + x509Certificate.notAfter.formatDate()

            // Build values list with extracted information
            val values = listOf(
                validityPeriod,                                           // Validity period
                x509Certificate.serialNumber.toString(16),                // Serial number (hexadecimal)
                extractValue(x509Certificate.issuerDN.name),              // Issuer
                extractValue(x509Certificate.subjectDN.name),             // Subject
                x509Certificate.sigAlgName                                // Encryption algorithm (Signature Algorithm)
            )
            // zip stops at the shorter list. Titles beyond the five values are dropped, and with
            // fewer titles the trailing values are dropped.
            titles.zip(values)
        } catch (e: Exception) {
            // Any failure, including a payload that is not an X509Certificate, yields null instead
            // of propagating.
            e.printStackTrace()
            null
        }
    }
}
