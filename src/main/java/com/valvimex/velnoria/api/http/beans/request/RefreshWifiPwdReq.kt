/*
 * Request body holding one nullable user ID string.
 */
package com.valvimex.velnoria.api.http.beans.request

import com.google.gson.annotations.SerializedName

class RefreshWifiPwdReq(
    @SerializedName("uid") var uid: String?,
)
