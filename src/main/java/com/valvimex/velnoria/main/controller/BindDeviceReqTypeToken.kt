/*
 * Captures DataResponse<Any> so that Gson keeps the generic type at runtime.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.google.gson.reflect.TypeToken

class BindDeviceReqTypeToken : TypeToken<DataResponse<Any>>(){

}
