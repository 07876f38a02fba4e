package com.valvimex.velnoria.api.http.beans.response

import com.google.gson.annotations.SerializedName

/** Reply of /portal/jwt/jwtToken. */
class JwtTokenResponse(
    @SerializedName("jwtToken") var jwtToken: String?
)
