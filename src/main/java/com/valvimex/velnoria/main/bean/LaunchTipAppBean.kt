/*
 * Gson-mapped settings nested under extend in LaunchThirdAppBean; every field is nullable and
 * starts as null until set.
 */
package com.valvimex.velnoria.main.bean

import com.google.gson.annotations.SerializedName

class LaunchTipAppBean {
    @SerializedName("cmdParam")
    var cmdParam: String? = null

    @SerializedName("wakeupFailPromptCn")
    var wakeupFailPromptCn: String? = null

    @SerializedName("wakeupFailPromptEn")
    var wakeupFailPromptEn: String? = null

    @SerializedName("wakeupType")
    var wakeupType: String? = null
}
