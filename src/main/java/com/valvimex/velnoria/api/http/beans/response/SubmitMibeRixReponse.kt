package com.valvimex.velnoria.api.http.beans.response

import com.valvimex.velnoria.netservice.http.beans.BaseResponse
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * data and retcode must be JSON numbers; retmsg and retmsgEn are the reply's text and may be absent.
 */
data class SubmitMibeRixReponse (
    @SerializedName("data")
    var data: Int,
    @SerializedName("retcode")
    var retcode: Int,
    @SerializedName("retmsg")
    var retmsg: String?,
    @SerializedName("retmsgEn")
    var retmsgEn: String?
) : BaseResponse(),Serializable
