/*
 * Named Gson TypeToken subclass carrying DataResponse<Any> as its runtime generic type.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.google.gson.reflect.TypeToken

class CheckUserTicketTypeToken : TypeToken<DataResponse<Any>>(){
}
