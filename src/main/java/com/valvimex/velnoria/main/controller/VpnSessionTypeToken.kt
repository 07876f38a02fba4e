package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.google.gson.reflect.TypeToken

/**
 * Captures DataResponse<VPNSessionRes> as a full generic type for Gson at runtime.
 */
class VpnSessionTypeToken:TypeToken<DataResponse<VPNSessionRes>>() {
}
