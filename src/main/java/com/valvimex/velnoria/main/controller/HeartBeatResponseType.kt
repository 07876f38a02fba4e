package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.HeartBeatResponse
import com.google.gson.reflect.TypeToken

/**
 * Subclass so Gson keeps the DataResponse<HeartBeatResponse> type at runtime.
 */
class HeartBeatResponseType : TypeToken<DataResponse<HeartBeatResponse>>() {

}
