/*
 * Receives a native request's result string, possibly null, and its type code on the main thread.
 */
package com.valvimex.velnoria.netservice.http.curl

interface OnVelsavioResPonseListener {
    fun onVelsavioResPonse(result : String?,type : Int)
}
