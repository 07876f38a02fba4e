package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

/** Body of /portal/jwt/jwtToken: "userName@shortDeviceId". */
class JwtTokenRequest(
    @SerializedName("deviceId") var deviceId: String
)
