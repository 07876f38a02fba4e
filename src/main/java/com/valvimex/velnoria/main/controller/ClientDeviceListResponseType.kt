/*
 * Captures the full generic type DataResponse<ClientDeviceListRes> so Gson can build the nested
 * data object.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.google.gson.reflect.TypeToken

class ClientDeviceListResponseType : TypeToken<DataResponse<ClientDeviceListRes>>() {

}
