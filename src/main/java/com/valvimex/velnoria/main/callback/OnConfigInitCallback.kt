/*
 * Declares the three stages a config initialisation reports: executing, success, failure.
 */
package com.valvimex.velnoria.main.callback

interface OnConfigInitCallback {
    fun onExecuting()
    fun onSuccess()
    fun onFailed(throwable: Throwable?)
}
