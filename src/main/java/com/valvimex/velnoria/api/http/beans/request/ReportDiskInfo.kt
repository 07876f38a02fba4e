/*
 * Carries one disk size and usage sample for JSON upload.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

/**
 * The type field defaults to 1 only when a Kotlin caller leaves it out. An explicit null drops the
 * key under Gson defaults.
 */
class ReportDiskInfo(//硬盘总容量
        @SerializedName("diskSize") var diskSize: Float,
        //硬盘使用率
        @SerializedName("diskUsage") var diskUsage: Float,
        @SerializedName("type") var type: Int? = 1,
        //采集时间
        @SerializedName("updated") var updated: String)
