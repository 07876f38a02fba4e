package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.google.gson.reflect.TypeToken

/**
 * Gson target with an untyped payload, so nested JSON objects come back as maps.
 */
class ReportLogTypeToken : TypeToken<DataResponse<Any>>() {

}
