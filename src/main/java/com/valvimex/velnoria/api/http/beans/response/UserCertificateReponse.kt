package com.valvimex.velnoria.api.http.beans.response

import com.valvimex.velnoria.netservice.http.beans.BaseResponse
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @description: 配置信息相关
 */
data class UserCertificateReponse(
    @SerializedName("retcode") var retcode: Int,
    @SerializedName("retmsg") var retmsg: String,
    @SerializedName("retmsgEn") var retMsgEn: String,
    @SerializedName("cert_info") var cert_info: String,
    @SerializedName("portknockCode") var portknockCode: String,
    @SerializedName("challengeCode") var challengeCode: String,
    @SerializedName("challengeCodeApp") var challengeCodeApp: String,
    @SerializedName("username") var username: String?
) :BaseResponse(),Serializable
