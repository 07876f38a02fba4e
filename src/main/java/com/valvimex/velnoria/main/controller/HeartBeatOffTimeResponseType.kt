/*
 * Captures DataResponse<HeartBeatOffTimeResponse> as a full generic type so Gson can build its
 * nested data object.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.HeartBeatOffTimeResponse
import com.google.gson.reflect.TypeToken

class HeartBeatOffTimeResponseType : TypeToken<DataResponse<HeartBeatOffTimeResponse>>() {

}
