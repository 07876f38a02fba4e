/*
 * Named Gson TypeToken subclass whose runtime type is UserCertificateReponse.
 */
package com.valvimex.velnoria.main.controller

import com.valvimex.velnoria.api.http.beans.response.UserCertificateReponse
import com.google.gson.reflect.TypeToken

class UserCertificateTypeToken : TypeToken<UserCertificateReponse>() {
}
