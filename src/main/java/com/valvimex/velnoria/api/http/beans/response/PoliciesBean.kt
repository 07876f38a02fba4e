/*
 * Gson-mapped policy entry; every property is nullable, so keys absent from the JSON read as null.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/**
 * enable and reportMethod stay raw Ints; nothing here maps them to named values.
 */
class PoliciesBean(
    @SerializedName("args")
    var args: String?,
    @SerializedName("cpu_limit")
    var cpu_limit: Int?,
    @SerializedName("cycle")
    var cycle: Int?,
    @SerializedName("disk_limit")
    var disk_limit: Int?,
    @SerializedName("enable")
    var enable: Int?,
    @SerializedName("memory_limit")
    var memory_limit: Int?,
    @SerializedName("pid")
    var pid: Int?,
    @SerializedName("pname")
    var pname: String?,
    @SerializedName("reportMethod")
    var reportMethod: Int?
)
