/*
 * Gson-mapped description of an app to launch: a scheme URL, a bundle id, bundleCn and bundleEn,
 * plus nested LaunchTipAppBean settings under extend.
 */
package com.valvimex.velnoria.main.bean

import com.google.gson.annotations.SerializedName

class LaunchThirdAppBean(
    @SerializedName("schemeUrl")
    var schemeUrl: String,
    @SerializedName("bundleID")
    var bundleID: String,
    @SerializedName("bundleCn")
    var bundleCn: String,
    @SerializedName("bundleEn")
    var bundleEn: String,
    @SerializedName("extend")
    var extend: LaunchTipAppBean
)
