/*
 * Holds a Gson-mapped request description: URL, method, headers, body and timeout, plus optional
 * extend content and certificate data. Flags are carried as "0"/"1" strings. Each JSON key matches
 * its property name, including the spelling "certifateData".
 */
package app.velsavio

import app.http2.CertificateBean
import com.google.gson.annotations.SerializedName

data class VelsaVioReqParamBean(
    @SerializedName("url") var url: String?,
    @SerializedName("method") var method: String,
    @SerializedName("headers") var headers: Map<String, String?>,
    @SerializedName("body") var body: String?,
    @SerializedName("isHttps") var isHttps: String = "1",
    @SerializedName("isGzip") var isGzip: String = "0",
    @SerializedName("curlConnectTimeout") var curlConnectTimeout: Long,
    @SerializedName("extendContent") var extendContent: String? = "ValvimexExtend",
    @SerializedName("certifateData") var certifateData: CertificateBean? = null,
    @SerializedName("isPostWhenReqBodyNull") var isPostWhenReqBodyNull: String? = "0"
)
