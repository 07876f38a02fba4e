package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/** Heartbeat reply: opcode is a numeric string (OptCodeEnum code), confHash the config hash. */
class HeartBeatResponse(
    @SerializedName("opcode") var opcode: String,
    @SerializedName("confHash") var confHash: String?
)
