/*
 * Decodes a Base64 PKCS#12 bundle with its password, takes the certificate of its first alias, and
 * parses two PEM CA certificates. Each certificate's DER bytes are written to a file under path's
 * valvimex/user/cert folder. The call returns the three certificates as Base64 strings in one
 * shared map. extractCertificates runs its steps in order: clear the map, load the store and save
 * its certificate, parse and save both CAs, then fill the map.
 */
package app.velsavio

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

object CertificateUtils {
    val TAG = "CertificateUtils"

    /**
     * One map shared by all callers; every extractCertificates call clears it first and fills it
     * with the certificates it saved.
     */
    var certificates: MutableMap<String, String> = mutableMapOf()

    /**
     * Only the first alias is read. The call throws if the bundle has no entries, the password is
     * wrong, or the certificate is not X.509. The returned map is the certificates field itself,
     * so a later call clears what an earlier caller holds.
     */
    fun extractCertificates(
        path: String,
        pcks12csr: String,
        p12key: String,
        rootCa: String,
        secondCa: String
    ): MutableMap<String, String> {
        // 清空之前可能存在的证书
        certificates.clear()

        // 将Base64编码的P12证书转换为字节数组
        val p12CertificateBytes = Base64.decode(pcks12csr, Base64.DEFAULT)
        val p12InputStream = ByteArrayInputStream(p12CertificateBytes)

        // 使用PKCS#12格式加载证书
        val keyStore = KeyStore.getInstance("PKCS12")

        // The same password unlocks both the store and the key entry read below.
        keyStore.load(p12InputStream, p12key.toCharArray())

        // 获取证书别名
        val alias = keyStore.aliases().nextElement()

        // 获取X.509格式的证书
        val p12Certificate = keyStore.getCertificate(alias) as X509Certificate

        // 获取私钥
        val privateKey = keyStore.getKey(alias, p12key.toCharArray()) as PrivateKey

        // 将证书写入文件
        saveP12(path, "p12csr", p12Certificate)
        p12InputStream.close()

        // Load PEM格式的根证书
        val certificateFactory = CertificateFactory.getInstance("X.509")
        // The PEM text is turned into bytes for the X.509 factory, which parses one certificate
        // per stream.
        val rootCaInputStream = ByteArrayInputStream(rootCa.toByteArray())
        val rootCaCertificate = certificateFactory.generateCertificate(rootCaInputStream)
        as X509Certificate

        // Load PEM格式的第二级根证书
        val secondCaInputStream = ByteArrayInputStream(secondCa.toByteArray())
        val secondCaCertificate = certificateFactory.generateCertificate(secondCaInputStream)
        as X509Certificate

        // 将证书写入文件
        saveCrt(path, "rootCa", rootCaCertificate)
        saveCrt(path, "secondCa", secondCaCertificate)
        // Each certificate as Base64 DER, under the name its file is saved as.
        certificates["p12csr"] = Base64.encodeToString(p12Certificate.encoded, Base64.NO_WRAP)
        certificates["rootCa"] = Base64.encodeToString(rootCaCertificate.encoded, Base64.NO_WRAP)
        certificates["secondCa"] = Base64.encodeToString(secondCaCertificate.encoded, Base64.NO_WRAP)

        return certificates
    }


    fun saveP12Csr(path: String, certData: ByteArray) {
        // File(parent, child) joins the two, so path "/data/x" gives
        // "/data/x/valvimex/user/cert/applyP12csr.p12". The folder must already exist, or
        // FileOutputStream throws FileNotFoundException.
        val file = File(path, "/valvimex/user/cert/applyP12csr.p12")
        if (file.exists()) {
            file.delete()
        }
        // use closes the stream even when write throws.
        FileOutputStream(file).use {
            it.write(certData)
        }
    }

    fun saveCrt(path: String, cName: String, crsContent: X509Certificate) {
        // cName "rootCa" gives "<path>/valvimex/user/cert/rootCa.crt", holding the certificate's
        // DER bytes.
        val file = File(path, "/valvimex/user/cert/$cName.crt")
        if (file.exists()) {
            file.delete()
        }
        val output: OutputStream = FileOutputStream(file)
        output.write(crsContent.encoded)
        output.close()
    }

    fun saveP12(path: String, cName: String, crsContent: X509Certificate) {
        // Writes the same DER certificate bytes as saveCrt; only the extension differs.
        val file = File(path, "/valvimex/user/cert/$cName.p12")
        if (file.exists()) {
            file.delete()
        }
        val output: OutputStream = FileOutputStream(file)
        output.write(crsContent.encoded)
        output.close()
    }
}
