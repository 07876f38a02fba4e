/*
 * Carries one CPU sample. All fields are nullable, and with its default settings Gson leaves null
 * fields out of the JSON.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class ReportCpuBean(@SerializedName("cpuUsage") var cpuUsage: Float?,
                    //采集时间
                    @SerializedName("updated") var updated: String?,
                    @SerializedName("cpuInfo") var cpuInfo: String?)
