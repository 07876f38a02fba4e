/*
 * Pairs a status code with a key string that may be null.
 */
package com.valvimex.velnoria.api

class CaKey(code: Int, val key: String?) : BaseNativeResponse(code)
