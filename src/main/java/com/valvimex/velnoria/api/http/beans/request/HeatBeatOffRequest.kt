/*
 * Request body holding an agent ID and its time as a string.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class HeatBeatOffRequest(
    @SerializedName("agentId") var agentId: String,
    @SerializedName("agentTime") var agentTime: String
)
