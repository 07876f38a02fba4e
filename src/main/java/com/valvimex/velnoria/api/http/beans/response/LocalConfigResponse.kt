package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/** Local config reply; Gson leaves localconfig null when the "localconfig" key is absent. */
class LocalConfigResponse(
    @SerializedName("localconfig") var localconfig: AppConfig?
)
