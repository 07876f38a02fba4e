package com.valvimex.velnoria.api.http.beans.response

import com.valvimex.velnoria.netservice.http.beans.BaseResponse
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * data, retcode and retmsg must be JSON numbers; only retmsgEn may be absent.
 */
data class SubmitMibeRixReponse (
    @SerializedName("data")
    var data: Int,
    @SerializedName("retcode")
    var retcode: Int,
    @SerializedName("retmsg")
    var retmsg: Int,
    @SerializedName("retmsgEn")
    var retmsgEn: String?
) : BaseResponse(),Serializable
