/*
 * Holds a root CA, a second-level CA, a user CSR and its signing password as nullable strings that
 * Gson fills from the annotated JSON keys, read through the getters below.
 */
package app.http2

import com.google.gson.annotations.SerializedName

/**
 *
 * description ：证书封装
 *
 *
 */
data class CertificateBean(
    /**
     * 根CA
     */
    @SerializedName("rootCa")
    private val rootCa: String?,
    /**
     * 二级CA
     */
    @SerializedName("secondCa")
    private val secondCa: String?,

    /**
     * 用户CSR
     */
    @SerializedName("userCsr")
    private val userCsr: String?,

    /**
     * 用户签名密码
     */
    @SerializedName("userCsrPwd")
    private val userCsrPwd: String?,
) {
    fun getRootCaValue(): String? = rootCa
    fun getSecondCaValue(): String? = secondCa
    fun getUserCsrValue(): String? = userCsr
    /**
     * Returns the password exactly as stored; this and each other getter can return null.
     */
    fun getUserCsrPwdValue(): String? = userCsrPwd
}
