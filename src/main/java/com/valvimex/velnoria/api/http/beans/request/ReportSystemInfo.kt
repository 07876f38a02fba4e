/*
 * Describes the operating system for JSON upload.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

/**
 * Defaulted parameters sit between required ones: sysProductId and sysProductName default to ""
 * and sysActivated to 1. A caller that skips them must pass sysTimezone and sysBootupTime by name.
 */
class ReportSystemInfo(
    //操作系统名称
    @SerializedName("sysName") var sysName: String,
//操作系统版本
    @SerializedName("sysVersion") var sysVersion: String,
//操作系统位数
    @SerializedName("sysBit") var sysBit: Int,
//采集时间
    @SerializedName("updated") var updated: String,

    @SerializedName("sysProductId") var sysProductId: String? = "",

    @SerializedName("sysProductName") var sysProductName: String? = "",
//操作系统是否激活
    @SerializedName("sysActivated") var sysActivated: Int = 1,
//操作系统安装时区
    @SerializedName("sysTimezone") var sysTimezone: Int,
//操作系统启动时间
    @SerializedName("sysBootupTime") var sysBootupTime: String

)
