/*
 * Gson type token that keeps VPNSessionRes as the typed data of a DataResponse.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.VPNSessionRes
import com.google.gson.reflect.TypeToken

class VpnSessionResponseType :TypeToken<DataResponse<VPNSessionRes>>() {
}
