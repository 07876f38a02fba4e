/*
 * Gson-mapped platform settings: platform, language and login options, with third-party login on
 * and scheme launch off by default.
 */
package com.valvimex.velnoria.main.webview

import com.google.gson.annotations.SerializedName

data class DataBean(
    @SerializedName("plat") var plat: String,
    @SerializedName("lang") var lang: String,
    // 是否支持第三方登录
    @SerializedName("hasThirdOauth") var hasThirdOauth: Boolean = true,
    // 第三方登录列表
    @SerializedName("thirdLoginList") var thirdLoginList: List<String>,
    // 是否支持Scheme跳转
    @SerializedName("isSupportScheme") var isSupportScheme: Boolean = false,
)
