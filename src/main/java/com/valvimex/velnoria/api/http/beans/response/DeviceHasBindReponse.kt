/*
 * Gson-mapped reply about a device's binding, carrying its agent plus status fields.
 */
package com.valvimex.velnoria.api.http.beans.response

import com.valvimex.velnoria.netservice.http.beans.BaseResponse
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Adds four JSON keys to what BaseResponse declares; strongBinding is read as a JSON boolean.
 */
data class DeviceHasBindReponse (
    @SerializedName("agent")
    var agent: DeviceAgent,
    @SerializedName("applyStatus")
    var applyStatus: Int,
    @SerializedName("loginOnline")
    var loginOnline: Int,
    @SerializedName("strongBinding")
    var strongBinding: Boolean,
) : BaseResponse() ,Serializable
