/*
 * Gson type token for a DataResponse with untyped Any data.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.google.gson.reflect.TypeToken

class GlErrorCodeType : TypeToken<DataResponse<Any>>() {

}
