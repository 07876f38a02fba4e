/*
 * Gson type token that keeps VpnNodesRes as the typed data of a DataResponse.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes
import com.google.gson.reflect.TypeToken

class VpnNodesResponseType : TypeToken<DataResponse<VpnNodesRes>>() {

}
