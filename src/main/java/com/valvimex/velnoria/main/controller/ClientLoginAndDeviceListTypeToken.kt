/*
 * Named Gson TypeToken subclass keeping DataResponse<ClientDeviceListRes> as a generic type
 * readable at runtime.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.ClientDeviceListRes
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.google.gson.reflect.TypeToken

class ClientLoginAndDeviceListTypeToken : TypeToken<DataResponse<ClientDeviceListRes>>() {
}
