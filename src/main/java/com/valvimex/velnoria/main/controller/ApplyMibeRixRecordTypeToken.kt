package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.MibeRixStatusBean
import com.google.gson.reflect.TypeToken

/**
 * Keeps MibeRixStatusBean as the payload type, which erasure would otherwise drop before Gson
 * sees it.
 */
class ApplyMibeRixRecordTypeToken : TypeToken<DataResponse<MibeRixStatusBean>>() {

}
