/*
 * Request body that carries a certificate signing request string along with user, device, agent
 * and version fields.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

/**
 * Every field is required and non-null, and being a data class gives value equality and copy.
 */
data class CertificateRequest(
    @SerializedName("uid") val uid: String,
    @SerializedName("deviceid") val deviceid: String, //设备唯一ID
    @SerializedName("macinfo") val macinfo: String,
    @SerializedName("cert_csr") val cert_csr: String,
    @SerializedName("devUid") val devUid: String,
    @SerializedName("agentId") val agentId: String,
    @SerializedName("version") val version: String, //版本号
)
