/*
 * Identifies a device connection for JSON upload.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

/**
 * When the caller omits sessionId, it is sent as an empty string.
 */
class SessionReq(
        @SerializedName("devuid") var devuid: String,
        @SerializedName("connectId") var connectId: String,
        @SerializedName("sessionId") var sessionId: String = ""
)
