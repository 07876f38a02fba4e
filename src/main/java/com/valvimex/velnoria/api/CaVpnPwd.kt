/*
 * Pairs a status code with a password string that may be null.
 */
package com.valvimex.velnoria.api

class CaVpnPwd(code: Int, val pwd: String?) : BaseNativeResponse(code)
