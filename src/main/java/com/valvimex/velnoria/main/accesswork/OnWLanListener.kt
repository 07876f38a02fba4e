/*
 * Callback for the four Wi-Fi radio states that WLanBroadcast reports.
 */
package com.valvimex.velnoria.main.accesswork

interface OnWLanListener {
    fun onWlanDisabled()

    fun onWlanEnabling()

    fun onWlanEnabled()

    fun onWlanDisabling()
}
