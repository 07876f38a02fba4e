package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/** Server clock offset for heartbeats; Gson leaves offsetTime 0 when absent. */
class HeartBeatOffTimeResponse(
    @SerializedName("offsetTime") var offsetTime: Int
)
