/*
 * Gson-mapped holder for a certificate status result. The JSON key "recode" is bound to the
 * retcode property, and every field is mutable.
 */
package com.valvimex.velnoria.main.bean

import com.google.gson.annotations.SerializedName

data class CertStatusBean (
    @SerializedName("recode")
    var retcode:Int = -1,
    @SerializedName("isHasRetCode")
    var isHasRetCode: Boolean,
    @SerializedName("resFaileCode")
    var resFaileCode:Boolean = false,
    @SerializedName("cert_info")
    var cert_info:String?,
    @SerializedName("portknockCode")
    var portknockCode:String = "",
    @SerializedName("challengeCode")
    var challengeCode:String = ""

)
