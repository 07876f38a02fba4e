/*
 * Gson-mapped reply carrying a return code, messages in two languages, a challenge code and
 * account identifiers.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/**
 * retcode is a primitive int, so a reply that lacks it reads as 0.
 */
class RefrehPwdResponse(
    @SerializedName("retcode")
    var retcode: Int,
    @SerializedName("retmsg")
    var retmsg: String?,
    @SerializedName("challengeCodeApp")
    var challengeCodeApp: String?,
    @SerializedName("retmsgEn")
    var retmsgEn: String?,
    @SerializedName("code")
    var code: String?,
    @SerializedName("sysId")
    var sysId: String?,
    @SerializedName("username")
    var username: String?,
)
