/*
 * Captures DataResponse<AgentIdResponse> as a full generic type, so Gson can fill the payload
 * field.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.AgentIdResponse
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.google.gson.reflect.TypeToken

class RegisterAgentIdTypeToken : TypeToken<DataResponse<AgentIdResponse>>(){
}
