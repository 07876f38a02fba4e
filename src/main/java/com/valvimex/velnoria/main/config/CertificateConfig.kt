/*
 * Manages the client certificate files under the app cache directory's valvimex/user/cert folder,
 * using the application context from AppSession. Each getter builds a path and creates missing
 * parent folders, and the write methods fill those files from an Account or from raw strings
 * through FileUtils2. applyAccountCertificate writes all four files, and clearAllCert deletes
 * them. saveGenClientCertificate and saveApplyAccountCertificate split the same writes into two
 * calls.
 */
package com.valvimex.velnoria.main.config

import android.content.Context
import app.session.AppSession
import app.util.FileUtils2
import com.dalletec.velnoria.storage.database.entity.Account
import java.io.File

object CertificateConfig {

    private const val FILE_VPN_TLS_KEY = "tls.key"
    private const val FILE_CLIENT_PRIVATE_KEY = "client.key"
    /**
     * This name differs from client.pem only by the underscore, and the generated cert goes here
     * while the applied one goes to client.pem, so swapping the names makes one overwrite the
     * other.
     */
    private const val FILE_CLIENT_CSR = "client_.pem"
    private const val FILE_CLIENT_CRT = "client.pem" //这个客户端证书是申请的证书

    /**
     * This fixed key text is written to tls.key by both full write paths and is the same for every
     * account.
     */
    private const val TLS_KEY = """#
# 2048 bit OpenVPN static key
#
-----BEGIN OpenVPN Static key V1-----
<OPENVPN_STATIC_KEY>
-----END OpenVPN Static key V1-----"""

    /**
     * Each account field is force-unwrapped in turn, so a null genCertKey throws after the csr
     * file has already been rewritten, leaving a mixed set on disk.
     */
    fun applyAccountCertificate(account: Account) {
        FileUtils2.writeToFile(account.genCert!!, getGenClientCsrFile(AppSession.getInstance().appContext))
        FileUtils2.writeToFile(account.genCertKey!!, getGenClientKeyFile(AppSession.getInstance().appContext))
        FileUtils2.writeToFile(
            TLS_KEY,
            getVpnTlsFile(AppSession.getInstance().appContext), false
        )
        FileUtils2.writeToFile(
            account.applyCert!!,
            getApplyClientCertFile(AppSession.getInstance().appContext)
        )
    }

    /**
     * The Boolean results of delete() are ignored, so an absent file is not an error and a failed
     * delete goes unreported.
     */
    fun clearAllCert() {
        getVpnTlsFile(AppSession.getInstance().appContext).delete()
        getGenClientCsrFile(AppSession.getInstance().appContext).delete()
        getGenClientKeyFile(AppSession.getInstance().appContext).delete()
        getApplyClientCertFile(AppSession.getInstance().appContext).delete()
    }

    fun getApplyClientCertFile(context: Context): File {
        // The child path starts with a slash but still resolves under cacheDir, giving
        // cacheDir/valvimex/user/cert/client.pem.
        File(context.cacheDir, "/valvimex/user/cert/${FILE_CLIENT_CRT}").apply {
            // Creating the parent folder on every lookup lets writers open the file without
            // preparing the directory first.
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            return this
        }
    }

    fun getGenClientCsrFile(context: Context): File {
        File(context.cacheDir, "/valvimex/user/cert/${FILE_CLIENT_CSR}").apply {
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            return this
        }
    }

    fun getGenClientKeyFile(context: Context): File {
        File(context.cacheDir, "/valvimex/user/cert/${FILE_CLIENT_PRIVATE_KEY}").apply {
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            return this
        }
    }

    fun getVpnTlsFile(context: Context): File {
        File(context.cacheDir, "/valvimex/user/cert/${FILE_VPN_TLS_KEY}").apply {
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            return this
        }
    }

    /**
     * This writes the same csr, key and tls files as applyAccountCertificate but leaves client.pem
     * untouched.
     */
    fun saveGenClientCertificate(cert: String, key: String) {
        FileUtils2.writeToFile(cert, getGenClientCsrFile(AppSession.getInstance().appContext))
        FileUtils2.writeToFile(key, getGenClientKeyFile(AppSession.getInstance().appContext))
        FileUtils2.writeToFile(
            TLS_KEY,
            getVpnTlsFile(AppSession.getInstance().appContext), false
        )
    }

    /**
     * Only client.pem is overwritten. Together with saveGenClientCertificate, this leaves the same
     * four files as applyAccountCertificate.
     */
    fun saveApplyAccountCertificate(applyCert: String) {
        FileUtils2.writeToFile(applyCert, getApplyClientCertFile(AppSession.getInstance().appContext))
    }
}
