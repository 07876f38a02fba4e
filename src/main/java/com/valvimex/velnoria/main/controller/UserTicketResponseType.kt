/*
 * Captures DataResponse<UserTicketResponse> as a full generic type so Gson can build its nested
 * data object.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.api.http.beans.response.UserTicketResponse
import com.google.gson.reflect.TypeToken

class UserTicketResponseType : TypeToken<DataResponse<UserTicketResponse>>() {

}
